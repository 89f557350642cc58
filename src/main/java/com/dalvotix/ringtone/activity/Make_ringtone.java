/*
 * Takes the file named by the intent's data, reads it whole into memory through Frames, and shows
 * its length. The start and end fields are seconds, which frameAt turns into frame indexes each
 * time they are used. Play seeks a MediaPlayer to the start frame's time and posts a stop after
 * the selection's length. Save checks that end comes after start, then opens FileSaveDialog. The
 * dialog's answer comes back through mHandler into saveRingtone, which writes the header plus the
 * chosen frames to audio_dir and sets the tone. When the activity was started for a result, it
 * also returns the new file's URI and finishes.
 */
package com.dalvotix.ringtone.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dalvotix.ringtone.R;
import com.dalvotix.ringtone.ToolUtil;
import com.dalvotix.ringtone.dialog.FileSaveDialog;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The ringtone editor. It is started with ACTION_EDIT on a plain path to an MP3, WAV or AMR file,
 * cuts the frames between the start and end the user sets (in seconds), saves them on the card
 * under the name given in FileSaveDialog and sets them as ringtone or message tone.
 */
public class Make_ringtone extends Activity {
	/** The kind being saved, FileSaveDialog.FILE_KIND_RINGTONE or FILE_KIND_NOTIFICATION. */
	public static int mNewFileKind = FileSaveDialog.FILE_KIND_RINGTONE;
	/**
	 * The intent data's string form, used as a file path directly, so the data is expected to be a
	 * plain path and not a content URI.
	 */
	private String mFilename;
	private String mExtension;
	/**
	 * Null if reading failed. In that case an alert that finishes the activity is already showing.
	 */
	private Frames mFrames;
	/**
	 * Given by the caller as an extra. When true, a successful save returns the file's URI and
	 * closes the editor.
	 */
	private boolean mWasGetContentIntent;
	private EditText mStart, mEnd;
	private RadioButton mTypeRingtone;
	private Button mPlay;
	/**
	 * Non-null exactly while a preview is playing. onPlay uses this as its toggle.
	 */
	private MediaPlayer mPlayer;

	/** The answer of FileSaveDialog: obj is the name typed, arg1 the kind. */
	private Handler mHandler = new Handler() {
		// The Handler is created with the activity on the main thread, so saveRingtone runs there
		// and can show alerts.
		@Override
		public void handleMessage(Message msg) {
			saveRingtone(msg.obj.toString(), msg.arg1);
		}
	};

	/**
	 * Posted on the same handler as the save answer. stopPlay removes it, so a manual stop cancels
	 * the timed one.
	 */
	private Runnable mStopPlay = new Runnable() {
		public void run() {
			stopPlay();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The window feature must be requested before the content view is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.editors);
		mWasGetContentIntent = getIntent().getBooleanExtra("was_get_content_intent", false);
		mFilename = getIntent().getData().toString();
		mStart = (EditText) findViewById(R.id.startmarker);
		mEnd = (EditText) findViewById(R.id.endmarker);
		mTypeRingtone = (RadioButton) findViewById(R.id.type_ringtone);
		mPlay = (Button) findViewById(R.id.play);
		mPlay.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onPlay();
			}
		});
		findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onSave();
			}
		});
		// Everything from the last dot on, dot included, is kept as the extension. Saved copies
		// get the same extension as the source.
		File file = new File(mFilename);
		int dot = file.getName().lastIndexOf('.');
		if (dot < 0) {
			showFinalAlert(R.string.no_extension_error, true);
			return;
		}
		mExtension = file.getName().substring(dot);
		try {
			// Frames.read throws IOException for an unknown extension as well as for a bad or
			// unreadable file, so both cases end in the same read error.
			mFrames = Frames.read(file);
		} catch (IOException e) {
			e.printStackTrace();
			showFinalAlert(R.string.read_error, true);
			return;
		}
		((TextView) findViewById(R.id.info)).setText(file.getName() + "  " + seconds(mFrames.length()) + " 秒");
		// The fields start at 0 and the full length, so the first selection is the whole file.
		mStart.setText(seconds(0));
		mEnd.setText(seconds(mFrames.length()));
	}

	/**
	 * Locale.US forces a dot as the decimal separator, so Double.parseDouble can read the field
	 * back in any locale.
	 */
	private static String seconds(double s) {
		return String.format(Locale.US, "%.2f", s);
	}

	/** The frame at the time typed in field; an unreadable number counts as 0. */
	private int frameAt(EditText field) {
		try {
			// Frames.frameAt clamps the result, so typed times before 0 or past the end still give
			// a valid index.
			return mFrames.frameAt(Double.parseDouble(field.getText().toString()));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private void onSave() {
		// Compares frames, not the typed text. At 0.02 s per frame, a start of 1.00 and an end of
		// 1.005 both round to frame 50, so they are rejected as too small.
		if (frameAt(mEnd) <= frameAt(mStart)) {
			showFinalAlert(R.string.too_small_error, false);
			return;
		}
		// Stored statically before the dialog opens, so FileSaveDialog can read the chosen kind.
		mNewFileKind = mTypeRingtone.isChecked() ? FileSaveDialog.FILE_KIND_RINGTONE
				: FileSaveDialog.FILE_KIND_NOTIFICATION;
		// The suggested name is the source name without its extension.
		String name = new File(mFilename).getName();
		new FileSaveDialog(this, getResources(), name.substring(0, name.lastIndexOf('.')),
				Message.obtain(mHandler), R.style.dialog).show();
	}

	private void saveRingtone(String name, int kind) {
		// Both markers are read again here, so edits made while the dialog was open are used.
		int from = frameAt(mStart);
		int to = frameAt(mEnd);
		File out = new File(ToolUtil.audio_dir + name + mExtension);
		// An existing file is never overwritten; the user must pick another name.
		if (out.exists()) {
			showFinalAlert(R.string.no_unique_filename, false);
			return;
		}
		// The cut's size in whole megabytes, plus one, is compared with
		// ToolUtil.getAvailableBlocks(). For example, a 300 KB cut gives 0 + 1 = 1.
		if (mFrames.bytes(from, to) / 1024 / 1024 + 1 > ToolUtil.getAvailableBlocks()) {
			showFinalAlert(R.string.no_space_error, false);
			return;
		}
		ToolUtil.FileMkdirs();
		try {
			// On a write failure the partial file is removed, so no truncated tone is left under
			// the chosen name.
			mFrames.write(out, from, to);
		} catch (IOException e) {
			e.printStackTrace();
			out.delete();
			showFinalAlert(R.string.write_error, false);
			return;
		}
		// The URI is taken before the tone is set and is only used for the result intent.
		Uri uri = ToolUtil.getUri(out, this);
		if (kind == FileSaveDialog.FILE_KIND_RINGTONE) {
			ToolUtil.setMyRingtone(out, name, this);
		} else {
			ToolUtil.ALARMMyRingtone(out, name, this);
		}
		if (mWasGetContentIntent) {
			setResult(RESULT_OK, new Intent().setData(uri));
			finish();
		}
	}

	/** Plays the selection once; a second tap stops it. */
	private void onPlay() {
		// A second tap on Play arrives here and only stops.
		if (mPlayer != null) {
			stopPlay();
			return;
		}
		int from = frameAt(mStart);
		int to = frameAt(mEnd);
		try {
			mPlayer = new MediaPlayer();
			mPlayer.setDataSource(mFilename);
			mPlayer.prepare();
			// MediaPlayer seeks in milliseconds. With AMR frames of 0.02 s, start frame 250 gives
			// 250 * 0.02 * 1000 = 5000 ms.
			mPlayer.seekTo((int) (from * mFrames.frameSeconds * 1000));
			mPlayer.start();
			// The stop is posted for the selection's length, not tied to the player's own
			// position. With 0.02 s frames, 500 frames stop after 10000 ms. max(0, …) keeps the
			// delay from going negative when end is before start.
			mHandler.postDelayed(mStopPlay, (long) (Math.max(0, to - from) * mFrames.frameSeconds * 1000));
			mPlay.setText(R.string.stop);
		} catch (Exception e) {
			e.printStackTrace();
			// Releases a player that failed partway, and resets the button text.
			stopPlay();
			showFinalAlert(R.string.play_error, false);
		}
	}

	private void stopPlay() {
		// Removed first, so a stop already pending cannot fire after a new preview has started.
		mHandler.removeCallbacks(mStopPlay);
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
		}
		mPlay.setText(R.string.play);
	}

	@Override
	protected void onDestroy() {
		// The player is released and the timed stop is cancelled before the activity goes.
		stopPlay();
		super.onDestroy();
	}

	/**
	 * Only alerts that come from loading finish the activity when OK is tapped. The dialog cannot
	 * be dismissed any other way.
	 */
	private void showFinalAlert(int message, final boolean finish) {
		new AlertDialog.Builder(this).setTitle(R.string.alert_title_failure).setMessage(message)
				.setPositiveButton(R.string.alert_ok_button, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (finish) {
							finish();
						}
					}
				}).setCancelable(false).show();
	}

	/**
	 * The frames of an MP3 (MPEG audio layer III, after any ID3v2 tag), a PCM WAV or an AMR-NB file
	 * (raw, or in 3GPP as recorded; a cut of it is written raw):
	 * a header that is written again before any cut, then frames of equal length in time.
	 */
	static class Frames {
		/**
		 * Sample rates indexed by the header's rate field, for MPEG 1. Other versions shift them
		 * down.
		 */
		private static final int[] MP3_RATES = { 44100, 48000, 32000 };
		/**
		 * Bitrates in kbps indexed by the header's bitrate field. Index 0 and the missing index 15
		 * are rejected before lookup.
		 */
		private static final int[] MP3_V1_KBPS = { 0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320 };
		private static final int[] MP3_V2_KBPS = { 0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160 };
		/**
		 * The raw AMR-NB file signature. Its 6 bytes are the header of every AMR cut.
		 */
		private static final String AMR_MAGIC = "#!AMR\n";
		/** Frame sizes of AMR-NB by frame type, header byte included. */
		private static final int[] AMR_SIZES = { 13, 14, 16, 18, 20, 21, 27, 32, 6, 1, 1, 1, 1, 1, 1, 1 };
		/**
		 * The whole file. For a 3GPP source it is the rebuilt raw AMR bytes instead.
		 */
		byte[] data;
		/**
		 * The count of bytes from offset 0 that write copies ahead of the frames. It is 0 for MP3,
		 * the data chunk's payload offset for WAV, and 6 for AMR.
		 */
		int headerLength;
		/** Where each frame starts, and where the last one ends. */
		int[] offsets;
		/**
		 * Duration of one frame. Every frame is assumed to last this long, including for MP3,
		 * where it comes from the first audio frame only.
		 */
		double frameSeconds;
		/**
		 * Only WAV output gets its size fields patched on write.
		 */
		boolean wav;

		static Frames read(File file) throws IOException {
			// The whole file is loaded at once, and its length is cast to int.
			byte[] data = new byte[(int) file.length()];
			DataInputStream in = new DataInputStream(new FileInputStream(file));
			try {
				in.readFully(data);
			} finally {
				in.close();
			}
			// The format is chosen by the file name's extension, compared case-insensitively, not
			// by the contents.
			String name = file.getName().toLowerCase(Locale.US);
			if (name.endsWith(".mp3")) {
				return mp3(data);
			} else if (name.endsWith(".wav")) {
				return wav(data);
			} else if (name.endsWith(".amr")) {
				return amr(data);
			}
			throw new IOException("not an MP3, WAV or AMR file: " + name);
		}

		/**
		 * offsets gets one entry per start plus the end. For example, starts [10, 20, 30] and end
		 * 40 give [10, 20, 30, 40], and frame i spans offsets[i] up to offsets[i + 1].
		 */
		private Frames(byte[] data, int headerLength, List<Integer> starts, int end, double frameSeconds) throws IOException {
			if (starts.isEmpty()) {
				throw new IOException("no audio frames");
			}
			this.data = data;
			this.headerLength = headerLength;
			this.frameSeconds = frameSeconds;
			offsets = new int[starts.size() + 1];
			for (int i = 0; i < starts.size(); i++) {
				offsets[i] = starts.get(i);
			}
			offsets[starts.size()] = end;
		}

		private static Frames mp3(byte[] data) throws IOException {
			int pos = 0;
			if (data.length >= 10 && data[0] == 'I' && data[1] == 'D' && data[2] == '3') {
				// The ID3v2 tag size is stored as four bytes of 7 bits each. Bytes 00 00 02 01
				// give 2 << 7 | 1 = 257, so scanning starts at 10 + 257 = 267. The 0x10 flag adds
				// a 10-byte footer.
				pos = 10 + ((data[6] & 0x7f) << 21 | (data[7] & 0x7f) << 14 | (data[8] & 0x7f) << 7 | (data[9] & 0x7f))
						+ ((data[5] & 0x10) != 0 ? 10 : 0);
			}
			List<Integer> starts = new ArrayList<Integer>();
			int end = pos;
			double frameSeconds = 0;
			// Scans byte by byte. Any position that does not hold a valid header is stepped over
			// one byte at a time, so junk between frames is skipped.
			while (pos + 4 <= data.length) {
				int b1 = data[pos + 1] & 0xff, b2 = data[pos + 2] & 0xff;
				int version = (b1 >> 3) & 3, layer = (b1 >> 1) & 3, kbpsIndex = b2 >> 4, rateIndex = (b2 >> 2) & 3;
				// Requires the 11 sync bits and layer III. It rejects the reserved version 1,
				// free-format and invalid bitrate indexes 0 and 15, and the reserved rate index 3.
				if ((data[pos] & 0xff) != 0xff || (b1 & 0xe0) != 0xe0 || version == 1 || layer != 1
						|| kbpsIndex == 0 || kbpsIndex == 15 || rateIndex == 3) {
					pos++;
					continue;
				}
				// version 3 is MPEG 1, 2 is MPEG 2 and 0 is MPEG 2.5, at a half and a quarter of the rate
				int rate = MP3_RATES[rateIndex] >> (version == 3 ? 0 : version == 2 ? 1 : 2);
				int samples = version == 3 ? 1152 : 576;
				int kbps = (version == 3 ? MP3_V1_KBPS : MP3_V2_KBPS)[kbpsIndex];
				// The frame length in bytes is samples / 8 * bitrate / rate, plus the padding bit.
				// MPEG 1 at 128 kbps and 44100 Hz gives 144 * 128000 / 44100 = 417, or 418 when
				// padded.
				int length = samples / 8 * kbps * 1000 / rate + ((b2 >> 1) & 1);
				// A last frame cut short by the end of the file is dropped along with anything
				// after it.
				if (pos + length > data.length) {
					break;
				}
				// Only the first valid frame is checked for a VBR tag. Channel mode bits 11 mean
				// mono, which shortens the side information.
				if (starts.isEmpty() && vbrTag(data, pos, length, version == 3, (data[pos + 3] & 0xc0) == 0xc0)) {
					pos += length;
					continue;
				}
				if (starts.isEmpty()) {
					// For MPEG 1 at 44100 Hz this is 1152 / 44100, about 0.0261 s per frame.
					frameSeconds = (double) samples / rate;
				}
				starts.add(pos);
				pos += length;
				// end always follows the last accepted frame, so bytes after the final frame are
				// not part of any cut.
				end = pos;
			}
			// headerLength is 0, so an MP3 cut starts directly with audio frames and carries no
			// ID3 tag.
			return new Frames(data, 0, starts, end, frameSeconds);
		}

		/**
		 * Whether the frame at pos holds a Xing or Info tag after its side information, or a VBRI tag
		 * 32 bytes after its header: the whole file's length and no audio.
		 */
		private static boolean vbrTag(byte[] data, int pos, int length, boolean mpeg1, boolean mono) throws IOException {
			// The 4-byte header plus the side information, which is 17 or 32 bytes for MPEG 1 and
			// 9 or 17 for MPEG 2 and 2.5, mono first. A Xing or Info tag starts right after it.
			int side = 4 + (mpeg1 ? (mono ? 17 : 32) : (mono ? 9 : 17));
			// Too short to hold a tag after the side information, so an empty text stands in and
			// cannot match.
			String tag = side + 4 <= length ? text(data, pos + side) : "";
			// VBRI sits at a fixed 36, the 4-byte header plus 32.
			return tag.equals("Xing") || tag.equals("Info") || 40 <= length && text(data, pos + 36).equals("VBRI");
		}

		/** A PCM data chunk, cut in frames of a hundredth of a second. */
		private static Frames wav(byte[] data) throws IOException {
			if (data.length < 12 || !text(data, 0).equals("RIFF") || !text(data, 8).equals("WAVE")) {
				throw new IOException("not a RIFF WAVE file");
			}
			// Walks the chunks after the 12-byte RIFF header. The fmt fields are remembered until
			// the data chunk is reached, so fmt must come before data.
			int pos = 12, format = 0, rate = 0, block = 0;
			while (pos + 8 <= data.length) {
				int size = intAt(data, pos + 4);
				if (text(data, pos).equals("fmt ")) {
					// Within fmt, the format tag is at +8, where 1 means PCM, the sample rate is
					// at +12 and the block align at +20. The offsets count the 8-byte chunk
					// header.
					format = (data[pos + 8] & 0xff) | (data[pos + 9] & 0xff) << 8;
					rate = intAt(data, pos + 12);
					block = (data[pos + 20] & 0xff) | (data[pos + 21] & 0xff) << 8;
				} else if (text(data, pos).equals("data")) {
					if (format != 1 || rate <= 0 || block <= 0) {
						throw new IOException("not PCM audio");
					}
					// A hundredth of a second of sample frames. At 44100 Hz with 4-byte blocks
					// that is 441 samples, or 1764 bytes per frame. max(1, …) keeps rates under
					// 100 Hz from giving empty frames.
					int samples = Math.max(1, rate / 100);
					// A chunk size that claims more than the file holds is cut to the file's end.
					int start = pos + 8, end = Math.min(data.length, start + size);
					List<Integer> starts = new ArrayList<Integer>();
					// Only whole frames are kept; a partial hundredth at the end is dropped.
					for (int p = start; p + samples * block <= end; p += samples * block) {
						starts.add(p);
					}
					// Everything before the data payload, RIFF header and fmt and any other
					// chunks, becomes the header. The end is the last whole frame, not the chunk's
					// stated size.
					Frames frames = new Frames(data, start, starts, start + starts.size() * samples * block, (double) samples / rate);
					frames.wav = true;
					return frames;
				}
				// Chunks are word-aligned, so an odd size has a pad byte. A size of 7 moves on by
				// 8 + 7 + 1 = 16.
				pos += 8 + size + (size & 1);
			}
			throw new IOException("no data chunk");
		}

		/** A raw AMR-NB file, or a 3GPP file whose mdat box holds the frames, read as the raw file of them. */
		private static Frames amr(byte[] data) throws IOException {
			// A 3GPP or MP4 file has its first box type, ftyp, at offset 4. Its frames are rebuilt
			// into a raw AMR byte array before parsing.
			if (data.length >= 8 && text(data, 4).equals("ftyp")) {
				data = mdat(data);
			}
			if (data.length < 6 || !new String(data, 0, 6, "ISO-8859-1").equals(AMR_MAGIC)) {
				throw new IOException("not an AMR-NB file");
			}
			List<Integer> starts = new ArrayList<Integer>();
			int pos = 6;
			// The frame type is bits 3 to 6 of each frame's first byte, and it selects the frame's
			// size. The loop ends at the file's end or at a frame that would run past it.
			while (pos < data.length && pos + AMR_SIZES[(data[pos] >> 3) & 0x0f] <= data.length) {
				starts.add(pos);
				pos += AMR_SIZES[(data[pos] >> 3) & 0x0f];
			}
			// The 6-byte signature is the header, and every AMR-NB frame lasts 20 ms.
			return new Frames(data, 6, starts, pos, 0.02);
		}

		/** "#!AMR\n", then the payload of the first mdat box among the file's ISO boxes. */
		private static byte[] mdat(byte[] data) throws IOException {
			// Positions are kept as long because a box can declare a 64-bit size.
			long pos = 0;
			while (pos + 8 <= data.length) {
				int p = (int) pos, header = 8;
				long size = bigEndian(data, p, 4);
				// A size of 1 means the real size is the 8 bytes after the type, with a 16-byte
				// box header. A size of 0 means the box runs to the end of the file.
				if (size == 1 && p + 16 <= data.length) {
					size = bigEndian(data, p + 8, 8);
					header = 16;
				} else if (size == 0) {
					size = data.length - pos;
				}
				// A size smaller than its own header could never advance pos, so the walk stops
				// there and the method ends in the no-mdat error.
				if (size < header) {
					break;
				}
				if (text(data, p + 4).equals("mdat")) {
					// An mdat box that claims more than the file holds is cut at the file's end.
					int end = (int) Math.min(data.length, pos + size);
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					out.write(AMR_MAGIC.getBytes("ISO-8859-1"));
					// Copies only the payload after the box header, so the result is the signature
					// followed directly by the stored frames.
					out.write(data, p + header, end - p - header);
					return out.toByteArray();
				}
				pos += size;
			}
			throw new IOException("no mdat box");
		}

		private static long bigEndian(byte[] data, int pos, int bytes) {
			long value = 0;
			for (int i = 0; i < bytes; i++) {
				value = value << 8 | (data[pos + i] & 0xff);
			}
			return value;
		}

		/**
		 * ISO-8859-1 maps each byte to one char, so four bytes always give a four-character tag to
		 * compare.
		 */
		private static String text(byte[] data, int pos) throws IOException {
			return new String(data, pos, 4, "ISO-8859-1");
		}

		/**
		 * Reads a little-endian 32-bit value, as used in RIFF headers.
		 */
		private static int intAt(byte[] data, int pos) {
			return (data[pos] & 0xff) | (data[pos + 1] & 0xff) << 8 | (data[pos + 2] & 0xff) << 16 | (data[pos + 3] & 0xff) << 24;
		}

		/**
		 * Writes value little-endian, low byte first, mirroring intAt.
		 */
		private static void putInt(byte[] data, int pos, int value) {
			for (int i = 0; i < 4; i++) {
				data[pos + i] = (byte) (value >> (8 * i));
			}
		}

		int count() {
			return offsets.length - 1;
		}

		double length() {
			return count() * frameSeconds;
		}

		/** The frame nearest to the time, within the file. */
		int frameAt(double seconds) {
			// Rounds to the nearest frame and clamps to [0, count()]. At 0.02 s, 1.0 s gives 50,
			// -3 gives 0, and anything past the end gives count(), which as an end index means the
			// end of the last frame.
			return (int) Math.max(0, Math.min(count(), Math.round(seconds / frameSeconds)));
		}

		int bytes(int from, int to) {
			// The output size: the header plus the frames from `from` up to, but not including,
			// `to`.
			return headerLength + offsets[to] - offsets[from];
		}

		/** Writes the header, then frames from up to (not including) to; a WAV gets its sizes anew. */
		void write(File out, int from, int to) throws IOException {
			// A copy of the header is made, so patching the sizes never alters data.
			byte[] header = new byte[headerLength];
			System.arraycopy(data, 0, header, 0, headerLength);
			int body = offsets[to] - offsets[from];
			if (wav) {
				// The RIFF size is the file size minus 8. With a 44-byte header and 1764 bytes of
				// frames it becomes 1800, and the data chunk's own size, just before the payload,
				// becomes 1764.
				putInt(header, 4, headerLength - 8 + body);
				putInt(header, headerLength - 4, body);
			}
			FileOutputStream os = new FileOutputStream(out);
			try {
				os.write(header);
				os.write(data, offsets[from], body);
			} finally {
				os.close();
			}
		}
	}
}
