/*
 * Checks the editor that cuts a ringtone out of an mp3, wav or amr file, the import screen that
 * lists the card's audio, and the folder browser. The byte builders wav and amr make files whose
 * samples or frames carry their own index, so a cut can be compared byte for byte with a range of
 * the source. Files go onto HostApplication.CARD through card, then scan creates the media
 * provider anew so that it lists them. Screen tests drive the app by commands, while the frame
 * tests call Make_ringtone.Frames.read directly and check the offsets, frame length in seconds and
 * header length it reports.
 */
package com.dalvotix.ringtone.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;

import com.dalvotix.host.HostApplication;
import com.dalvotix.ringtone.AppTest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Cutting a ringtone, the import screen, the folder browser. */
public class EditorTest extends AppTest {
	/** 16-bit mono PCM at 8 kHz; sample i is i. */
	static byte[] wav(int samples) {
		// 44 bytes of RIFF header, a 16-byte fmt chunk and the data chunk header, then 2 bytes a
		// sample: wav(100) is 244 bytes.
		ByteBuffer b = ByteBuffer.allocate(44 + samples * 2).order(ByteOrder.LITTLE_ENDIAN);
		// In order: RIFF size 36 plus the data, format 1 (PCM), 1 channel, 8000 Hz, 16000 bytes a
		// second (8000 × 2), block align 2, 16 bits, then the data size.
		b.put("RIFF".getBytes()).putInt(36 + samples * 2).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1)
				.putShort((short) 1).putInt(8000).putInt(16000).putShort((short) 2).putShort((short) 16)
				.put("data".getBytes()).putInt(samples * 2);
		for (int i = 0; i < samples; i++) {
			// The cast wraps past 32767, so values repeat every 65536 samples; the tests compare
			// cuts by byte range, not by value.
			b.putShort((short) i);
		}
		return b.array();
	}

	/** AMR-NB 12.2 kbit/s frames (32 bytes, 20 ms); frame i holds the byte i. */
	static byte[] amr(int frames) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The 6-byte magic "#!AMR\n"; every frame offset in the tests counts it.
		out.write('#');
		out.writeBytes("!AMR\n".getBytes());
		for (int i = 0; i < frames; i++) {
			byte[] frame = new byte[32];
			Arrays.fill(frame, (byte) i);
			// The header byte 0x3c replaces the filler, so the index byte fills the other 31; past
			// 255 the byte cast wraps.
			frame[0] = 0x3c;
			out.writeBytes(frame);
		}
		return out.toByteArray();
	}

	private File card(String path, byte[] bytes) throws IOException {
		// Writes under the card and returns the file, which Frames.read can take directly.
		return write(new File(HostApplication.CARD, path), bytes);
	}

	/** The files on the card now, as the media scanner sees them at start. */
	private void scan() {
		// The new MediaProvider lists only what is on the card at this moment, in its onCreate;
		// files written after this call stay unlisted.
		Robolectric.setupContentProvider(com.dalvotix.host.MediaProvider.class, "media");
	}

	/**
	 * Follows the setting's content URI to the media row and returns its _data path, for
	 * comparison with the file written.
	 */
	private String setting(String name) {
		String uri = Settings.System.getString(RuntimeEnvironment.getApplication().getContentResolver(), name);
		try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(Uri.parse(uri), null, null, null, null)) {
			assertTrue(c.moveToFirst());
			return c.getString(c.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
		}
	}

	/** Opens the import screen's row in the editor, cuts 5.0 s to 12.5 s and saves it as name. */
	private String cut(int row, String kind, String name) {
		app.run("tap ib15");
		app.run("item " + row);
		// kind is the id of the type choice to tap; the first save asks for a file name, the
		// second saves under it.
		app.run("tap editdialog_edit");
		app.run("type startmarker 5.0");
		app.run("type endmarker 12.5");
		app.run("tap " + kind);
		app.run("tap save");
		app.run("type filename " + name);
		app.run("tap save");
		return app.screen();
	}

	@Test
	public void aCutKeepsTheFramesFromStartToEndOfEachKind() throws Exception {
		// Each source lasts about 30 s: 1149 × 26.12 ms, 240000 samples at 8 kHz, and 1500 × 20
		// ms.
		byte[] song = mp3(1149), voice = wav(240000), memo = amr(1500);
		card("music/song.mp3", song);
		card("music/voice.wav", voice);
		card("memo.amr", memo);
		scan();
		app.launch();
		// Rows sort by title, memo, song, voice, so row 1 is the song.
		String screen = cut(1, "type_ringtone", "cut1");
		assertTrue(screen, screen.contains("toast: cut1:成功设置为手机铃声"));
		assertTrue(screen, screen.contains("== HomeActivity"));
		byte[] out = Files.readAllBytes(new File(AUDIO, "cut1.mp3").toPath());
		// 5.0 s and 12.5 s are frames 191.4 and 478.5 of 26.12 ms: 288 frames, 7.52 s
		assertArrayEquals(Arrays.copyOfRange(song, 191 * 417, 479 * 417), out);
		assertEquals(new File(AUDIO, "cut1.mp3").getAbsolutePath(), setting(Settings.System.RINGTONE));

		screen = cut(3, "type_message", "cut2"); // the rows now begin with cut1
		assertTrue(screen, screen.contains("toast: cut2:成功设置为短信铃声"));
		out = Files.readAllBytes(new File(AUDIO, "cut2.wav").toPath());
		// 5.0 s and 12.5 s fall on samples 40000 and 100000 at 8 kHz, so the cut is exactly 60000
		// samples, 120000 bytes, behind a 44-byte header.
		assertEquals(44 + 60000 * 2, out.length);
		ByteBuffer header = ByteBuffer.wrap(out).order(ByteOrder.LITTLE_ENDIAN);
		// Both size fields, at 4 and at 40, are rewritten for the cut's length.
		assertEquals(36 + 120000, header.getInt(4));
		assertEquals(120000, header.getInt(40));
		assertArrayEquals(Arrays.copyOfRange(voice, 44 + 40000 * 2, 44 + 100000 * 2), Arrays.copyOfRange(out, 44, out.length));
		assertEquals(new File(AUDIO, "cut2.wav").getAbsolutePath(), setting(Settings.System.NOTIFICATION_SOUND));

		cut(2, "type_ringtone", "cut3"); // cut1, cut2, memo
		out = Files.readAllBytes(new File(AUDIO, "cut3.amr").toPath());
		// 5.0 s and 12.5 s are frames 250 and 625 of 20 ms: 375 frames of 32 bytes after the
		// 6-byte magic.
		assertEquals(6 + 375 * 32, out.length);
		assertArrayEquals(Arrays.copyOfRange(memo, 6 + 250 * 32, 6 + 625 * 32), Arrays.copyOfRange(out, 6, out.length));
	}

	@Test
	public void aReversedSelectionOrATakenNameIsRefused() throws Exception {
		card("music/song.mp3", mp3(1149));
		scan();
		write(new File(AUDIO, "taken.mp3"), new byte[1]);
		// A start after the end is refused with too_small_error before any name is asked for.
		String screen = run("tap ib15", "item 0", "tap editdialog_edit", "type startmarker 12.5", "type endmarker 5", "tap save");
		assertTrue(screen, screen.contains(RuntimeEnvironment.getApplication().getString(com.dalvotix.ringtone.R.string.too_small_error)));
		// button1 closes the error dialog; the start stays at 12.5, now before an end of 20.
		app.run("tap button1");
		app.run("type endmarker 20");
		app.run("tap save");
		app.run("type filename taken");
		app.run("tap save");
		screen = app.screen();
		assertTrue(screen, screen.contains(RuntimeEnvironment.getApplication().getString(com.dalvotix.ringtone.R.string.no_unique_filename)));
		// The name clash leaves the existing 1-byte file untouched.
		assertEquals(1, new File(AUDIO, "taken.mp3").length());
	}

	@Test
	public void mp3FramesFollowTheTagAndSkipWhatIsNotAFrame() throws Exception {
		// an ID3v2 tag of 20 bytes, 2 junk bytes, an MPEG-2 frame at 64 kbit/s 22.05 kHz (208 bytes), then
		// a padded MPEG-1 frame (418 bytes) and a cut-off one
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		// The size bytes 0,0,0,10 give 10 tag bytes after the 10-byte header, and with the 2 junk
		// bytes the first frame starts at 22.
		data.writeBytes(new byte[] { 'I', 'D', '3', 3, 0, 0, 0, 0, 0, 10 });
		data.writeBytes(new byte[10 + 2]);
		byte[] v2 = new byte[208];
		v2[0] = (byte) 0xff; v2[1] = (byte) 0xf3; v2[2] = (byte) 0x80;
		// a first frame with an Info tag after its side information holds the length, not audio
		byte[] info = v2.clone();
		// The fourth header byte is 0, a stereo channel mode, whose MPEG-2 side information takes
		// 17 bytes, so Info sits at 4 + 17.
		System.arraycopy("Info".getBytes(), 0, info, 4 + 17, 4);
		data.writeBytes(info);
		data.writeBytes(v2);
		byte[] padded = new byte[418];
		padded[0] = (byte) 0xff; padded[1] = (byte) 0xfb; padded[2] = (byte) 0x92;
		data.writeBytes(padded);
		data.writeBytes(Arrays.copyOf(padded, 100));
		Make_ringtone.Frames frames = Make_ringtone.Frames.read(card("a.mp3", data.toByteArray()));
		// The Info frame at 22 is dropped, so frames start at 230 and 438; the last entry, 856, is
		// where the padded frame ends, and the 100-byte frame after it is not counted.
		assertArrayEquals(new int[] { 230, 438, 856 }, frames.offsets);
		// An MPEG-2 layer III frame holds 576 samples, about 26.1 ms at 22.05 kHz.
		assertEquals(576.0 / 22050, frames.frameSeconds, 1e-9);
		// so does one with Fraunhofer's VBRI tag, 32 bytes after the header
		byte[] vbri = mp3(2);
		System.arraycopy("VBRI".getBytes(), 0, vbri, 36, 4);
		// mp3(2) is two 417-byte frames; the first is dropped as a tag, leaving one frame from 417
		// to 834.
		assertArrayEquals(new int[] { 417, 834 }, Make_ringtone.Frames.read(card("c.mp3", vbri)).offsets);
		try {
			// 1000 zero bytes hold no frame header, and read throws rather than returning no
			// frames.
			Make_ringtone.Frames.read(card("b.mp3", new byte[1000]));
			fail("no frames");
		} catch (IOException expected) {
		}
	}

	@Test
	public void wavAndAmrFramesFollowTheirHeaders() throws Exception {
		Make_ringtone.Frames wav = Make_ringtone.Frames.read(card("a.wav", wav(8050)));
		// 8050 samples make 100 whole frames of 80 samples (0.01 s at 8 kHz); the last 50 samples
		// are dropped.
		assertEquals(100, wav.count());
		assertEquals(0.01, wav.frameSeconds, 1e-9);
		assertEquals(44, wav.headerLength);
		ByteArrayOutputStream amr = new ByteArrayOutputStream();
		amr.writeBytes(amr(1));
		amr.writeBytes(new byte[] { 0x44, 0, 0, 0, 0, 0 }); // frame type 8, a 6-byte comfort noise frame
		amr.writeBytes(Arrays.copyOfRange(amr(1), 6, 38));
		amr.writeBytes(new byte[] { 0x3c, 0 }); // cut off
		Make_ringtone.Frames frames = Make_ringtone.Frames.read(card("a.amr", amr.toByteArray()));
		// Frames of 32, 6 and 32 bytes from 6 end at 76; the 2 cut-off bytes are left out.
		assertArrayEquals(new int[] { 6, 38, 44, 76 }, frames.offsets);
		// a recording: 3GPP boxes ftyp, mdat with the frames, then moov; a cut of it is a raw AMR file
		byte[] raw = amr(3);
		ByteBuffer gpp = ByteBuffer.allocate(16 + 8 + 96 + 8);
		// Boxes: ftyp of 16 bytes, mdat of 8 + 96 holding the 3 frames without the magic, and an
		// empty 8-byte moov.
		gpp.putInt(16).put("ftyp3gp4".getBytes()).putInt(0).putInt(8 + 96).put("mdat".getBytes()).put(raw, 6, 96)
				.putInt(8).put("moov".getBytes());
		Make_ringtone.Frames recording = Make_ringtone.Frames.read(card("rec.amr", gpp.array()));
		// Offsets count as in a raw AMR file with its 6-byte magic, not as positions in the 3GPP
		// file, where the frames begin at 24.
		assertArrayEquals(new int[] { 6, 38, 70, 102 }, recording.offsets);
		File cut = new File(HostApplication.CARD, "cut.amr");
		// Frames 1 up to 3, the end excluded, written as the magic followed by raw bytes 38 to
		// 102.
		recording.write(cut, 1, 3);
		ByteArrayOutputStream rawCut = new ByteArrayOutputStream();
		rawCut.write(raw, 0, 6);
		rawCut.write(raw, 38, 64);
		assertArrayEquals(rawCut.toByteArray(), Files.readAllBytes(cut.toPath()));
		byte[] pcm8 = wav(100);
		// Byte 20 is the low byte of the format code that wav() writes as 1.
		pcm8[20] = 3; // not PCM
		for (String bad : new String[] { "c.wav", "d.amr" }) {
			try {
				// d.amr is 64 zero bytes, without the magic.
				Make_ringtone.Frames.read(card(bad, bad.endsWith(".wav") ? pcm8 : new byte[64]));
				fail(bad);
			} catch (IOException expected) {
			}
		}
	}

	@Test
	public void theImportScreenListsFiltersAndDeletes() throws Exception {
		card("music/song.mp3", mp3(10));
		card("music/voice.wav", wav(100));
		card("memo.amr", amr(10));
		scan();
		String screen = run("tap ib15");
		assertTrue(screen, screen.contains("row_title \"memo\"") && screen.contains("row_title \"song\"") && screen.contains("row_title \"voice\""));
		app.run("type search_filter so");
		screen = app.screen();
		assertTrue(screen, screen.contains("row_title \"song\""));
		assertFalse(screen, screen.contains("row_title \"voice\""));
		// No title contains music, so this filter matches more than titles; item 1 is then voice,
		// the file the delete removes.
		app.run("type search_filter music");
		app.run("item 1");
		app.run("tap editdialog_delete");
		screen = app.screen();
		assertFalse(new File(HostApplication.CARD, "music/voice.wav").exists());
		assertFalse(screen, screen.contains("row_title \"voice\""));
		assertTrue(screen, screen.contains("row_title \"song\""));
	}

	@Test
	public void theFolderBrowserWalksTheCardAndOpensTheEditor() throws Exception {
		card("music/song.mp3", mp3(100));
		// notes.txt is not audio and is never listed; .hidden is listed at first and goes after
		// the second menu 1.
		card("music/notes.txt", new byte[1]);
		card(".hidden/x.mp3", mp3(1));
		String screen = run("tap ib15", "menu 1");
		assertTrue(screen, screen.contains("text \".hidden\"") && screen.contains("text \"music\""));
		app.run("menu 1");
		screen = app.screen();
		assertFalse(screen, screen.contains("text \".hidden\""));
		app.run("item 1");
		screen = app.screen();
		assertTrue(screen, screen.contains("text \"song.mp3\""));
		assertFalse(screen, screen.contains("notes.txt"));
		app.run("tap linear_filebreak");
		assertTrue(app.screen().contains("text \"" + HostApplication.CARD.getPath() + "\""));
		app.run("item 0");
		app.run("menu 2");
		assertTrue(app.screen().contains("text \"" + HostApplication.CARD.getPath() + "\""));
		app.run("menu 1");
		app.run("item 2");
		app.run("item 0");
		screen = app.screen();
		assertTrue(screen, screen.contains("== Make_ringtone"));
		// mp3(100) is 100 frames of 26.12 ms, 2.612 s, shown as 2.61.
		assertTrue(screen, screen.contains("info \"song.mp3  2.61 秒\""));
	}
}
