/*
 * Runs a spoken willingness check inside a parent FaceView fragment: a 3-2-1 countdown, the
 * question text, question audio decoded from base64, and recording of the user's spoken answer
 * while its volume is checked. Each textHandler step highlights one more character of the question
 * and scrolls hidden lines into view, and one step also takes a screenshot. The screenshot and a
 * scaled camera preview frame are composed into one base64 image, which is delivered with the
 * recorded answer through finishCallback.onFinish; errors go to onNativeException or onRestart.
 * Settings come from the public willParam field, which onCreate reads, so it must be set before
 * the fragment is created. startPlayAudioAndShowAni hands previewConfig to the recorder whose
 * audio settings startDetectAnswerAndUpload later reads, and onStop cancels every timer and
 * restores the volume and audio routing.
 */
package com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.ui;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Fragment;
import android.content.Context;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.YuvImage;
import android.graphics.drawable.Animatable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Base64;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.PixelCopy;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.cloud.huiyansdkface.facelight.common.CloudFaceCountDownTimer;
import com.tencent.cloud.huiyansdkface.facelight.common.KycWaSDK;
import com.tencent.cloud.huiyansdkface.facelight.common.WbTimer;
import com.tencent.cloud.huiyansdkface.facelight.provider.FaceView;
import com.tencent.cloud.huiyansdkface.facelight.provider.WbFaceInnerError;
import com.tencent.cloud.huiyansdkface.facelight.provider.WbWillFinishCallback;
import com.tencent.cloud.huiyansdkface.facelight.provider.WbWillVideoEncodeFinishCallback;
import com.tencent.cloud.huiyansdkface.facelight.provider.WillParam;
import com.tencent.cloud.huiyansdkface.facelight.tools.cam.RotateSetting;
import com.tencent.cloud.huiyansdkface.normal.thread.ThreadOperate;
import com.tencent.cloud.huiyansdkface.normal.tools.WLogger;
import com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.R;
import com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.audio.AudioPlayer;
import com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.audio.PlayErrorListener;
import com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.audio.PlayCompletionListener;
import com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.audio.VolumeChangeObserver;
import com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.encoder.ImageRotator;
import com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.encoder.PreviewConfig;
import com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.encoder.SpeechRecorder;
import com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.encoder.VideoEncodeRecorder;
import com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.encoder.WillAudioListener;
import com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.recorder.EncoderStartTask;
import com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.recorder.StartRecordCallback;
import com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.recorder.VolumeDetector;
import com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.recorder.WbVideoAudioRecorder;
import com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.config.WbWillUiTips;
import com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.ui.widget.WaveView;
import com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.util.ImageUtils;
import com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.util.ThreadUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Implements the callbacks of two listener interfaces: volumeObserver reaches this object as its
 * listener, set in onCreate and again in onResume, and the answer recorder reaches it as
 * recordCallback, which startDetectAnswerAndUpload installs.
 */
public final class FaceWillFragment extends Fragment implements VolumeChangeObserver.VolumeChangeListener, WillAudioListener {

	private static final String TAG = "FaceWillFragment";
	RelativeLayout countDownLayout;
	private TextView countDownText;
	RelativeLayout audioLayout;
	TextView playingText;
	ImageView playingAniView;
	WaveView waveView;
	/**
	 * Holds the tip strings that are shown through faceView and playingText at each phase.
	 */
	WbWillUiTips uiTips = new WbWillUiTips();
	String willType;
	String question;
	private String answer;
	String audio;
	FaceView faceView;
	public WillParam willParam;

	boolean recordWillVideo;
	Context appContext;
	/**
	 * Starts as true, so screenshots stay on when willParam is null; onCreate otherwise takes the
	 * value from willParam.isScreenshot().
	 */
	private boolean screenshotEnabled = true;
	LinearLayout textAniContainer;
	TextView textView;
	/**
	 * When true, onVolumeCheckChanged returns at once, so volume changes never trigger the 41106
	 * restart.
	 */
	private boolean passVolumeCheck;
	VolumeChangeObserver volumeObserver;
	/**
	 * Playback volume floor: startPlayAudioAndShowAni raises the volume to this value only when
	 * the current volume is lower.
	 */
	float playVolThreshold;
	/**
	 * A volume at or below this value, while checkVolume is true, restarts the check with code
	 * 41106.
	 */
	private float lowestPlayVolThreshold;
	/**
	 * Character count of highlighted text at which the next scroll fires; it always holds
	 * lineStarts[lineIndex] as set by updateMoveCount.
	 */
	private int moveCount;
	/**
	 * Number of text lines still below the visible area; each scroll lowers it by one.
	 */
	private int scrollLines;
	/**
	 * Index of the next hidden line to scroll into view; it starts at the first line that is not
	 * fully shown.
	 */
	private int lineIndex;
	/**
	 * Start character offset and pixel height of each layout line, filled on the first text step.
	 */
	private int[] lineStarts;
	private int[] lineHeights;
	/**
	 * Running scroll offset in pixels, the sum of the heights of all lines scrolled so far, and
	 * the absolute target of each scroll animation.
	 */
	private int moveHeight;
	/**
	 * Re-applied after every highlight update so that replacing the text keeps the scrolled
	 * position.
	 */
	int scrollY;
	/**
	 * Counts the scrolls done; it appears only in log output.
	 */
	private int scrollCount;
	float screenshotTime;
	/**
	 * The three mute settings go to the VolumeDetector; muteTimeout also sets the length of
	 * muteTimer.
	 */
	double muteThreshold;
	long muteTimeout;
	long muteWaitTime;
	long playModeWaitTime;

	/**
	 * Size of the incoming NV21 camera frames; previewPicWidth and previewPicHeight are the size
	 * the preview bitmap is scaled to.
	 */
	int camWidth;
	int camHeight;
	int previewPicWidth;
	int previewPicHeight;

	/**
	 * onVolumeCheckChanged reports a too-low volume only while this flag is true.
	 */
	boolean checkVolume;
	/**
	 * left and top place the preview bitmap inside the screenshot; borderTop and scale place and
	 * size the circle that mergeBitmaps cuts out.
	 */
	private float left;
	private float top;
	private float borderTop;
	private float scale;


	private Bitmap screenshotBitmap;

	public boolean screenshotting;
	/**
	 * The textStep value at which the screenshot is taken.
	 */
	int screenshotStep;
	/**
	 * Turns true the first time voice is detected; after that, silence no longer shows the
	 * speak-louder tip.
	 */
	private boolean muted;
	/**
	 * Set by the first mergeBitmaps run that has both bitmaps and not cleared in this class, so
	 * later calls return early and composedImage is built once.
	 */
	private boolean composing;
	// the volume before the question played; below 0 while it was not read
	float curVolume = -1;
	/**
	 * Result of volumeObserver.checkSpeaker(); when true, playback uses the voice-call stream and
	 * the microphone source becomes CAMCORDER.
	 */
	boolean useSpeaker;
	Bitmap previewBitmap;
	/**
	 * Base64 composite image passed to onFinish; it stays null if composition never ran.
	 */
	String composedImage;
	int audioDuration;

	AudioPlayer audioPlayer;
	PreviewConfig previewConfig;
	public WbVideoAudioRecorder videoRecorder;

	public WbWillFinishCallback finishCallback;
	public WbWillVideoEncodeFinishCallback videoEncodeCallback;
	/**
	 * Number of characters highlighted so far; each textHandler message adds one.
	 */
	private int textStep;
	/**
	 * Counts tickTask runs; runs 0, 1 and 2 show 3, 2 and 1.
	 */
	private int tickCount = 0;

	/**
	 * Every timer field is checked for null before it is started and is cancelled and nulled in
	 * onStop, so a second start call does not create a duplicate.
	 */
	CloudFaceCountDownTimer willTimer;

	CloudFaceCountDownTimer muteTimer;

	private CloudFaceCountDownTimer countDownTimer;
	WbTimer tickTimer;
	WbTimer textTimer;
	/**
	 * A single-thread executor, so mergeBitmaps jobs submitted by captureViewScreenshot run one at
	 * a time.
	 */
	public ExecutorService executor;

	public FaceWillFragment() {
		this.audioPlayer = new AudioPlayer();
		this.previewConfig = new PreviewConfig();
		this.videoRecorder = new WbVideoAudioRecorder();

		this.textStep = 0;
		this.lineIndex = 0;
		// Compositing work is submitted here so it runs off the UI thread.
		this.executor = Executors.newSingleThreadExecutor();
	}

	/**
	 * The no-argument Handler binds to the looper of the thread that constructs the fragment; it
	 * receives countdown ticks from the timer thread and updates the views there.
	 */
	private Handler uiHandler = new Handler() {
		public final void handleMessage(Message msg) {
			if (msg.what == 1) {
				TextView tvCountDown = FaceWillFragment.this.countDownText;
				// arg1 of 3 marks the first tick, which also makes the countdown layout visible.
				if (msg.arg1 == 3) {
					int textLines = FaceWillFragment.this.textView.getLineCount();
					// A single-line question leaves room, so the countdown digits are enlarged to
					// 36 dp.
					if (textLines == 1) {
						tvCountDown.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 36f);
					}
					FaceWillFragment.this.countDownLayout.setVisibility(View.VISIBLE);
					tvCountDown.setText("3");
				} else {
					tvCountDown.setText(String.valueOf(msg.arg1));
				}
			}
			super.handleMessage(msg);
		}
	};
	/**
	 * Runs on the WbTimer thread and therefore only posts messages; tickCount 0, 1 and 2 map to 3,
	 * 2 and 1, and any later run leaves arg1 at the Message default of 0.
	 */
	private TimerTask tickTask = new TimerTask() {
		@Override
		public final void run() {
			Message msg = new Message();
			msg.what = 1;
			if (FaceWillFragment.this.tickCount == 0) {
				msg.arg1 = 3;
			} else if (FaceWillFragment.this.tickCount == 1) {
				msg.arg1 = 2;
			} else if (FaceWillFragment.this.tickCount == 2) {
				msg.arg1 = 1;
			}
			FaceWillFragment.this.uiHandler.sendMessage(msg);
			FaceWillFragment.this.tickCount++;
		}
	};


	/**
	 * Each run asks textHandler to advance the highlight by one character.
	 */
	TimerTask textTask = new TimerTask() {
		@Override
		public final void run() {
			Message msg = new Message();
			msg.what = 2;
			FaceWillFragment.this.textHandler.sendMessage(msg);
		}
	};

	/**
	 * Drives the highlighted text: every what=2 message advances textStep, and in order it may
	 * measure lines, scroll, take the screenshot, and finally redraw the highlight or stop
	 * textTimer.
	 */
	private Handler textHandler = new Handler() {
		@Override
		public final void handleMessage(Message msg) {
			super.handleMessage(msg);
			// getActivity and getResources below need the fragment to be attached, so a detached
			// fragment drops the message.
			if (!isAdded()) {
				WLogger.w(TAG, "kalaOkHandler willFragemnt not added()!");
				return;
			}

			if (msg.what == 2) {
				textStep++;

				// first step: work out how many lines fit and whether the text has to scroll
				if (textStep == 1) {
					int lineCount = textView.getLineCount();
					int tvHeight = textView.getHeight();

					Paint paint = new Paint();
					paint.setTextSize(ImageUtils.dpToPx(getActivity(), 16));
					Paint.FontMetrics fm = paint.getFontMetrics();
					WLogger.d(TAG, "calTextAutoMoveParams font metrics:" + fm.top + "," + fm.bottom + "," + fm.ascent + "," + fm.descent + ","
							+ fm.leading + ",height1:" + (fm.top - fm.bottom) + ",height2:" + (fm.descent - fm.ascent));

					Layout layout = textView.getLayout();
					int completeShowLine = 0;
					int cnt = 0;
					Rect bounds = new Rect();
					// Arrays are sized to the layout's line count; updateMoveCount bounds-checks
					// lineIndex against lineStarts.
					lineStarts = new int[layout.getLineCount()];
					lineHeights = new int[layout.getLineCount()];
					for (int line = 0; line < layout.getLineCount(); line++) {
						int start = layout.getLineStart(line);
						int end = layout.getLineEnd(line);
						lineStarts[line] = start;
						layout.getLineBounds(line, bounds);
						lineHeights[line] = bounds.height();
						// The last line takes the height of the line before it instead of its own
						// bounds; a single-line text keeps its own height.
						if (line == layout.getLineCount() - 1 && line - 1 >= 0) {
							lineHeights[line] = lineHeights[line - 1];
						}
						// remainH is the height still free above this line, taken before the
						// line's height is added to cnt.
						int remainH = tvHeight - cnt;
						cnt += bounds.height();
						if (cnt >= tvHeight) {
							// Example: with ascent -20 and descent 5, firstLineDiff is 2.5 and
							// line2RemainH is 22.5, so a crossing line counts only if more than
							// 22.5 px remain; lines after it have negative remainH and never
							// count.
							double firstLineDiff = fm.descent / 2.0f;
							double line2RemainH = fm.descent - fm.ascent - firstLineDiff;
							WLogger.d(TAG, "calTextAutoMoveParams remainH:" + remainH + "," + firstLineDiff + "," + line2RemainH);
							if (remainH > line2RemainH) {
								completeShowLine++;
							}
						} else {
							completeShowLine++;
						}
						WLogger.d(TAG, "calTextAutoMoveParams  line" + line + " text info: (" + start + "," + end + ")"
								+ textView.getText().subSequence(start, end) + ",lineWidth:" + layout.getLineWidth(line));
						WLogger.d(TAG, "calTextAutoMoveParams  line" + line + " font info:d-a:" + (layout.getLineDescent(line)
								- layout.getLineAscent(line)) + ",b-t:" + (layout.getLineBottom(line) - layout.getLineTop(line)) + ",bounds=" + bounds);
					}
					WLogger.d(TAG, "calTextAutoMoveParams tv lines=" + lineCount + ",tvH=" + tvHeight + ",completeShowLine=" + completeShowLine);

					// When every line fits there is nothing to scroll; otherwise the hidden lines
					// are counted and the first hidden line becomes the scroll target.
					if (lineCount == completeShowLine) {
						WLogger.d(TAG, "calTextAutoMoveParams no need auto move");
						scrollLines = 0;
					} else if (lineCount > completeShowLine) {
						WLogger.d(TAG, "calTextAutoMoveParams check if need auto move");
						scrollLines = lineCount - completeShowLine;
						WLogger.d(TAG, "calTextAutoMoveParams need auto move：" + scrollLines);
						// Example: lines starting at offsets 0, 12 and 24 with two lines fully
						// shown give scrollLines 1, lineIndex 2 and moveCount 24, so the view
						// scrolls when the 24th character is highlighted.
						lineIndex = completeShowLine;
						updateMoveCount();
					}
				}

				// highlighted text reached the next hidden line: scroll by one line
				if (textStep == moveCount) {
					WLogger.i(TAG, "needScroll，scroll lines=" + scrollLines + ",moveCount:" + moveCount);
					if (scrollLines == 0) {
						WLogger.i(TAG, "scroll end");
					} else {
						scrollCount++;
						// The animation target is the absolute moveHeight, so successive scrolls
						// stack: after line heights of 40 and 40, the target is 80.
						moveHeight += lineHeights[lineIndex];
						WLogger.d(TAG, "moveH=" + moveHeight);
						// With a single value, ObjectAnimator reads the current scrollY as the
						// start and animates to moveHeight over 500 ms.
						ObjectAnimator animator = ObjectAnimator.ofInt(textView, "scrollY", new int[] {moveHeight});
						animator.setDuration(500);
						animator.addListener(new ScrollAnimatorListener(FaceWillFragment.this));
						animator.start();

						scrollLines--;
						lineIndex++;
						// Moves the trigger to the start of the next line; if no line is left,
						// moveCount keeps a value textStep has already passed, so this branch does
						// not fire again.
						FaceWillFragment.this.updateMoveCount();
						WLogger.d(TAG, "next:" + moveCount + ";scrollCount:" + scrollCount + ",needScroll=" + scrollLines);
					}
				}

				if (textStep == screenshotStep) {
					WLogger.d(TAG, "time to screenshot");
					if (screenshotEnabled) {
						if (isAdded() && getActivity() != null) {
							WLogger.d(TAG, "screenshotView");
							View view = getActivity().getWindow().getDecorView();
							// From API 26 the window is captured with PixelCopy, which fills the
							// bitmap asynchronously and reports to PixelCopyListener; older
							// versions use the view's drawing cache.
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
								WLogger.d(TAG, "use pixelCopy");
								if (view == null) {
									WLogger.w(TAG, "pixelCopyScreenshot view is null!");
								} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
									// The target bitmap is sized to the decor view so the capture
									// covers the whole window.
									Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
									try {
										PixelCopy.request(getActivity().getWindow(), bitmap, new PixelCopyListener(FaceWillFragment.this, bitmap, view), new Handler());
									} catch (Exception e) {
										e.printStackTrace();
										WLogger.e(TAG, "PixelCopy FAILED!" + e.toString());
									}
								}
							} else {
								WLogger.d(TAG, "use self screenshot");
								captureViewScreenshot(view);
							}
						} else {
							WLogger.w(TAG, "screenshotView willFragemnt not added() or is null!");
						}
					} else {
						WLogger.w(TAG, "no need screenshot!");
					}
				}

				// Example: a 20-character question is fully highlighted at step 20, and step 21
				// cancels textTimer.
				if (textStep > question.length()) {
					WLogger.i(TAG, "kalaOk finished!");
					if (textTimer != null) {
						textTimer.cancel();
						textTimer = null;
					}
				} else {
					if (!isAdded()) {
						WLogger.w(TAG, "drawKalaOkText willFragemnt not added()!");
						return;
					}
					// The span is rebuilt from the plain question each step, making characters 0
					// to textStep bold and recoloured.
					SpannableString textSpan = new SpannableString(question);
					ForegroundColorSpan colorSpan = new ForegroundColorSpan(getResources().getColor(R.color.wbcf_will_express_text_changed));
					StyleSpan styleSpan = new StyleSpan(Typeface.BOLD);
					textSpan.setSpan(styleSpan, 0, textStep, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
					textSpan.setSpan(colorSpan, 0, textStep, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
					textView.setText(textSpan);
					// Reapplies the stored scroll offset after the text is replaced.
					textView.setScrollY(scrollY);
				}
			}

		}
	};

	/**
	 * YUV数据转Bitmap: a width x height NV21 frame
	 */
	private Bitmap yuvToBitmap(byte[] yuvData, int width, int height) {
		Bitmap bitmap = null;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		baos.reset();
		// The NV21 frame is compressed to JPEG at quality 90 and decoded again, so the result is
		// lossy; width and height must describe the frame as passed, so callers swap them for
		// rotated frames.
		YuvImage yuv_image = new YuvImage(yuvData, ImageFormat.NV21, width, height, null);
		yuv_image.compressToJpeg(new Rect(0, 0, width, height), 90, baos);
		// decodeByteArray returns null when the JPEG cannot be decoded, and getPreviewPic checks
		// for that.
		bitmap = BitmapFactory.decodeByteArray(baos.toByteArray(), 0, baos.size());
		try {
			baos.reset();
			baos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * Reports a failed recorder start to finishCallback as error 41101 in the native-process
	 * domain; it does nothing when no callback is set.
	 */
	final void reportAudioStartError() {
		if (this.finishCallback != null) {
			WbFaceInnerError faceError = new WbFaceInnerError();
			faceError.domain = "WBFaceErrorDomainNativeProcess";
			faceError.code = "41101";
			faceError.desc = "音频录制启动错误";
			faceError.reason = "音频录制启动错误";
			this.finishCallback.onNativeException(faceError);
		}

	}

	/**
	 * Fallback capture below API 26: the drawing cache is copied with createBitmap before the
	 * cache is disabled, then compositing runs on the executor.
	 */
	void captureViewScreenshot(View view) {
		WLogger.d(TAG, "bitmapScreenshot");
		// Marks that a capture has begun.
		this.screenshotting = true;
		view.setDrawingCacheEnabled(true);
		Bitmap viewBitmap = view.getDrawingCache();
		FaceWillFragment.this.screenshotBitmap = Bitmap.createBitmap(viewBitmap);
		view.setDrawingCacheEnabled(false);
		this.executor.submit(new Runnable() {
			public final void run() {
				FaceWillFragment.this.mergeBitmaps();
			}
		});
	}

	// Turns a camera frame into the preview bitmap, rotated and scaled to the preview size
	static void getPreviewPic(FaceWillFragment fragment, byte[] frame) {
		WLogger.d(TAG, "getPreviewPic");
		// Only rotation codes 1, 5, 6 and 7 produce a bitmap; any other code leaves previewBitmap
		// unchanged and skips compositing.
		int rotate = RotateSetting.getRotate();
		Bitmap bitmap;
		if (rotate == 1) {
			WLogger.d(TAG, "showLastPic ROTATE_CLOCKWISE_0");
			bitmap = fragment.yuvToBitmap(frame, fragment.camWidth, fragment.camHeight);
		} else if (rotate == 5) {
			WLogger.d(TAG, "showLastPic ROTATE_CLOCKWISE_90_MIRROR");
			// After a 90 or 270 degree rotation, a camWidth x camHeight frame becomes camHeight x
			// camWidth, so the swapped size is passed to the decoder.
			bitmap = fragment.yuvToBitmap(ImageRotator.rotate90(frame, fragment.camWidth, fragment.camHeight), fragment.camHeight, fragment.camWidth);
			if (bitmap == null) {
				WLogger.e(TAG, "onPreviewFrame bitmap is null");
			} else {
				Matrix mirror = new Matrix();
				// Scaling x by -1 mirrors the image horizontally; createBitmap with this matrix
				// applies the flip.
				mirror.postScale(-1.0F, 1.0F);
				bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), mirror, true);
			}
		} else if (rotate == 6) {
			WLogger.d(TAG, "showLastPic ROTATE_CLOCKWISE_90");
			bitmap = fragment.yuvToBitmap(ImageRotator.rotate90(frame, fragment.camWidth, fragment.camHeight), fragment.camHeight, fragment.camWidth);
		} else if (rotate == 7) {
			WLogger.d(TAG, "showLastPic ROTATE_CLOCKWISE_270_MIRROR");
			bitmap = fragment.yuvToBitmap(ImageRotator.rotate270(frame, fragment.camWidth, fragment.camHeight), fragment.camHeight, fragment.camWidth);
			if (bitmap == null) {
				WLogger.e(TAG, "onPreviewFrame bitmap is null");
			} else {
				Matrix mirror = new Matrix();
				mirror.postScale(-1.0F, 1.0F);
				bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), mirror, true);
			}
		} else {
			bitmap = null;
		}
		if (bitmap == null) {
			WLogger.e(TAG, "getPreviewPic no bitmap for rotate " + rotate);
			return;
		}
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		// Separate x and y factors force the exact preview size: a 480x640 bitmap and a 240x320
		// target give 0.5 and 0.5.
		float scaleX = (float) fragment.previewPicWidth / width;
		float scaleY = (float) fragment.previewPicHeight / height;
		Matrix matrix = new Matrix();
		matrix.postScale(scaleX, scaleY);
		fragment.previewBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
		// Compositing is attempted right away, but it produces nothing until screenshotBitmap also
		// exists.
		fragment.mergeBitmaps();
	}

	/**
	 * Sets the scroll trigger to the start offset of line lineIndex; an index past the last line
	 * only logs and leaves moveCount as it was.
	 */
	private void updateMoveCount() {
		if (this.lineStarts != null && this.lineIndex < this.lineStarts.length) {
			this.moveCount = this.lineStarts[this.lineIndex];
		} else {
			WLogger.w(TAG, "updateMoveCount invalid:" + this.lineStarts + "," + this.lineIndex);
		}

	}

	// Draws the preview into the circle of the screenshot and keeps the result as base64
	final void mergeBitmaps() {
		if (this.composing) {
			WLogger.d(TAG, "is working,return");
		} else {
			WLogger.d(TAG, "bitmapTogether");
			// Needs both halves, whichever arrives second completes the image: the preview from
			// getPreviewPic and the screenshot from PixelCopy or the drawing cache.
			if (this.screenshotBitmap != null && this.previewBitmap != null) {
				this.composing = true;
				int bgWidth = this.screenshotBitmap.getWidth();
				int bgHeight = this.screenshotBitmap.getHeight();
				// First pass: the preview is drawn at (left, top) on a transparent canvas of
				// screenshot size, so its pixels line up with the screenshot.
				Bitmap bitmap = Bitmap.createBitmap(bgWidth, bgHeight, Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(bitmap);
				canvas.drawColor(0);
				canvas.drawBitmap(this.previewBitmap, this.left, this.top, null);
				canvas.save();
				canvas.restore();
				// The positioned preview is copied into the bitmap used by the shader that fills
				// the circle.
				Bitmap shader = Bitmap.createBitmap(bitmap);
				float x = (float) (bgWidth / 2);
				// Circle centre: x at half the width using integer division, y at borderTop +
				// 8*scale + 248*scale; for example scale 2 and borderTop 100 give y = 612 and
				// radius 496.
				float y = this.borderTop + 8.0F * this.scale + 248.0F * this.scale;
				WLogger.d(TAG, "bitmap size:" + bgWidth + "," + bgHeight + "," + x + "," + y + "," + 248.0F * this.scale);
				Bitmap output = Bitmap.createBitmap(bgWidth, bgHeight, Bitmap.Config.ARGB_8888);
				canvas = new Canvas(output);
				canvas.drawBitmap(this.screenshotBitmap, 0.0F, 0.0F, null);
				Paint paint = new Paint();
				paint.setShader(new BitmapShader(shader, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
				paint.setAntiAlias(true);
				// Drawn over the full screenshot, the circle shows preview pixels only inside its
				// area; CLAMP repeats edge pixels if the circle reaches past the bitmap.
				canvas.drawCircle(x, y, 248.0F * this.scale, paint);
				canvas.save();
				canvas.restore();
				this.composedImage = ImageUtils.bitmapToBase64(output);
			} else {
				WLogger.w(TAG, "preview or bg is null!");
			}

		}
	}

	// Plays the question audio, runs the text drop animation and starts the video recording
	static void startPlayAudioAndShowAni(FaceWillFragment fragment) {
		WLogger.i(TAG, "startPlayAudioAndShowAni");
		// Removes the text's bottom margin before the drop animation starts.
		LinearLayout.LayoutParams textParams = (LinearLayout.LayoutParams) fragment.textView.getLayoutParams();
		textParams.bottomMargin = 0;
		fragment.textView.setLayoutParams(textParams);
		fragment.faceView.onUpdateTip(fragment.uiTips.kyc_will_listen_and_confirm);
		if (!fragment.isAdded()) {
			WLogger.w(TAG, "createDropAni willFragemnt not added()!");
		} else {
			WLogger.d(TAG, "createDropAni");
			// Pins the text view to its current measured height so later margin changes move it
			// without resizing it.
			int height = fragment.textView.getHeight();
			WLogger.d(TAG, "height:" + height);
			ViewGroup.LayoutParams heightParams = fragment.textView.getLayoutParams();
			heightParams.height = height;
			fragment.textView.setLayoutParams(heightParams);
			int bottomMargin = ((RelativeLayout.LayoutParams) fragment.textAniContainer.getLayoutParams()).bottomMargin;
			WLogger.d(TAG, "marginBottom=" + bottomMargin);
			// Animates from 0 to the container's bottom margin, and DropAnimatorListener applies
			// each value; with no duration set, ValueAnimator uses its default.
			ValueAnimator animator = ValueAnimator.ofInt(0, bottomMargin);
			animator.addUpdateListener(new DropAnimatorListener(fragment, bottomMargin));
			animator.start();
		}
		fragment.playingText.setText(fragment.uiTips.kyc_will_playing);
		fragment.playingAniView.setImageResource(R.drawable.wbcf_will_play_ani);
		((Animatable) fragment.playingAniView.getDrawable()).start();
		WLogger.i(TAG, "startPlayAudioInfo");
		// Saves the volume before any change so that onStop can restore it.
		fragment.curVolume = fragment.volumeObserver.getCurrentVolume();
		WLogger.d(TAG, "curVolume =" + fragment.curVolume);
		if (fragment.curVolume < fragment.playVolThreshold) {
			fragment.volumeObserver.setVolume(fragment.playVolThreshold);
		} else {
			WLogger.i(TAG, "current volume is satisfied,no need change.");
		}
		// -1 leaves MediaPlayer on its default stream; the voice-call stream is used only when
		// useSpeaker is true.
		int streamType = -1;
		if (fragment.useSpeaker) {
			streamType = AudioManager.STREAM_VOICE_CALL;
		}
		AudioPlayer player = fragment.audioPlayer;
		String audioData = fragment.audio;
		AudioPlayer.AudioPlayerListener playListener = new QuestionPlayListener(fragment);
		// Any earlier player is stopped and released first, so only one question player exists at
		// a time.
		if (player.mediaPlayer != null) {
			WLogger.w("WbAudioPlayer", "audioInfoPlayer already exist!");
			boolean playing = player.mediaPlayer.isPlaying();
			try {
				if (playing) {
					WLogger.w("WbAudioPlayer", "audioInfoPlayer is already playing");
					player.mediaPlayer.stop();
				}
				player.mediaPlayer.release();
				player.mediaPlayer = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		WLogger.d("WbAudioPlayer", "init audioInfoPlayer:" + streamType);
		player.mediaPlayer = new MediaPlayer();
		player.mediaPlayer.setOnErrorListener(new PlayErrorListener(player, playListener));
		player.mediaPlayer.setOnCompletionListener(new PlayCompletionListener(player, playListener));
		if (streamType >= 0) {
			player.mediaPlayer.setAudioStreamType(streamType);
		}
		player.mediaPlayer.setLooping(false);
		String errorType = null;
		String errorMsg = null;
		try {
			// The base64 audio is written to a temporary .wav file, and the player takes its file
			// descriptor; MediaPlayer lets the caller close the descriptor once setDataSource
			// returns, so the stream is closed and the file deleted before prepare.
			byte[] data = Base64.decode(audioData, Base64.NO_WRAP);
			File file = File.createTempFile("question", ".wav");
			file.deleteOnExit();
			try (FileOutputStream out = new FileOutputStream(file)) {
				out.write(data);
			}
			try (FileInputStream in = new FileInputStream(file)) {
				player.mediaPlayer.setDataSource(in.getFD());
			}
			file.delete();
		} catch (Exception e) {
			e.printStackTrace();
			WLogger.e("WbAudioPlayer", "audioInfoPlayer source error:" + e.getMessage());
			errorMsg = e.toString();
			errorType = "setDataSource error";
		}
		// prepare runs only after a successful setDataSource; errorType records the first failure,
		// and the listener gets exactly one outcome: a prepare error, or onPrepared followed by
		// either onPlayStart or onPlayError.
		if (errorType == null) {
			try {
				player.mediaPlayer.prepare();
			} catch (Exception e) {
				e.printStackTrace();
				errorMsg = e.toString();
				errorType = "prepare error";
			}
		}
		if (errorType != null) {
			playListener.onPrepareError(errorType, errorMsg);
		} else {
			playListener.onPrepared(player.mediaPlayer.getDuration());
			boolean started = true;
			try {
				player.mediaPlayer.start();
			} catch (Exception e) {
				e.printStackTrace();
				playListener.onPlayError("start play error", e.toString());
				started = false;
			}
			if (started) {
				playListener.onPlayStart();
			}
		}
		// Runs whether or not video is recorded, because startDetectAnswerAndUpload reads the
		// audio bit rate, sample rate and source from videoParams.
		fragment.videoRecorder.videoParams = fragment.previewConfig;
		if (fragment.recordWillVideo) {
			WbVideoAudioRecorder recorder = fragment.videoRecorder;
			Context activity = fragment.getActivity();
			RecordStartCallback encodeListener = new RecordStartCallback(fragment);
			WbWillVideoEncodeFinishCallback encodeCallback = fragment.videoEncodeCallback;
			WLogger.d("WbVideoAudioRecorder", "startRecordVideo");
			// Old files in the cache folder are removed before each recording; if the folder
			// cannot be created, outputPath is left unset.
			String basePath = activity.getCacheDir().getAbsolutePath() + File.separator + "abKycWillVideo";
			WLogger.d("WbVideoAudioRecorder", "init basePath=" + basePath);
			File baseDir = new File(basePath);
			boolean dirReady = true;
			if (!baseDir.exists()) {
				if (!baseDir.mkdir()) {
					WLogger.e("WbVideoAudioRecorder", "init mkdir error");
					dirReady = false;
				}
			} else {
				WLogger.i("WbVideoAudioRecorder", "base path exists,delete old files");
				recorder.deleteDirectory(baseDir);
			}
			if (dirReady) {
				// The millisecond timestamp gives each recording a distinct file name.
				recorder.outputPath = basePath + File.separator + "WILL_VID_" + System.currentTimeMillis() + ".mp4";
				WLogger.i("WbVideoAudioRecorder", "init mVideoPath=" + recorder.outputPath);
			}
			// The encoder created here, with the encode-finish callback, is also the one
			// startDetectAnswerAndUpload later finds, so it does not create a separate audio-only
			// encoder.
			if (recorder.videoEncoder == null) {
				recorder.videoEncoder = new VideoEncodeRecorder(encodeCallback);
			}
			// The encoder is started off the UI thread; StartRecordCallback reports the outcome to
			// RecordStartCallback.
			ThreadUtils.executeWithCallback(new EncoderStartTask(recorder), new StartRecordCallback(recorder, encodeListener));
		}
	}

	// Starts recording the spoken answer and the volume detection
	static void startDetectAnswerAndUpload(FaceWillFragment fragment) {
		WLogger.i(TAG, "startDetectAnswerAndUpload");
		fragment.faceView.onUpdateTip(fragment.uiTips.kyc_will_answer_question);
		fragment.playingText.setText(fragment.uiTips.kyc_will_detecting);
		((Animatable) fragment.playingAniView.getDrawable()).stop();
		fragment.playingAniView.setVisibility(View.GONE);
		fragment.waveView.setVisibility(View.VISIBLE);
		fragment.waveView.start();
		// Example: a muteTimeout of 10000 makes the timer run for 10000 with a 5000 interval;
		// onVolumeChanged cancels it as soon as voice is heard.
		if (fragment.muteTimer == null) {
			fragment.muteTimer = new MuteTimeoutTimer(fragment, fragment.muteTimeout, fragment.muteTimeout / 2L).start();
		}
		WbVideoAudioRecorder recorder = fragment.videoRecorder;
		WLogger.i("WbVideoAudioRecorder", "startAudioRecord");
		boolean recordStarted = true;
		// Without video recording no encoder exists yet, so an audio-only encoder is created and
		// started here; if it fails to start, the method falls through to reportAudioStartError.
		if (recorder.videoEncoder == null) {
			recorder.videoEncoder = new VideoEncodeRecorder();
			if (!recorder.videoEncoder.startAudioEncoding(false, recorder.videoParams.audioBitRate, recorder.videoParams.audioSampleRate,
					recorder.videoParams.audioSource)) {
				recordStarted = false;
			}
		}
		if (recordStarted) {
			if (recorder.audioBuffer == null) {
				// The SpeechRecorder buffers the answer audio; onVadFinished later turns it into
				// the string sent to onFinish.
				recorder.audioBuffer = new SpeechRecorder(recorder.videoParams);
			}
			recorder.isRecordingAudio = true;
			KycWaSDK.getInstance().trackCustomKVEvent(fragment.appContext, "willservice_record_answer_start", null, null);
			WbVideoAudioRecorder detectRecorder = fragment.videoRecorder;
			WLogger.i("WbVideoAudioRecorder", "startAudioDetected");
			// Makes this fragment receive onVolume, onVolumeChanged and onVadFinished for the
			// answer.
			detectRecorder.recordCallback = fragment;
			if (detectRecorder.videoEncoder != null) {
				detectRecorder.videoEncoder.audioListener = detectRecorder.pcmListener;
			}
			// A new detector is built for each answer; its start time and flags are reset just
			// below before detection is switched on.
			detectRecorder.volumeDetector = new VolumeDetector(fragment.muteThreshold, fragment.muteTimeout, fragment.muteWaitTime,
					detectRecorder.volumeListener);
			VolumeDetector detector = detectRecorder.volumeDetector;
			WLogger.d("VolumeDetector", "start");
			detector.startTime = System.currentTimeMillis();
			detector.stopped = false;
			detector.hasSound = false;
			detectRecorder.isDetectingVolume = true;
			// Returning here skips the error report, which is reached only when the audio encoder
			// failed to start.
			return;
		}
		fragment.reportAudioStartError();
	}

	static void startWillUpload(FaceWillFragment fragment) {
		WLogger.i(TAG, "startWillUpload");
		if (fragment.willTimer == null) {
			// The second argument is half of playModeWaitTime; the null check stops a second call
			// from starting another timer.
			fragment.willTimer = new PlayModeWaitTimer(fragment, fragment.playModeWaitTime, fragment.playModeWaitTime / 2L).start();
		}
	}

	@Override
	public final void onVolume(final double vol) {
		WLogger.d(TAG, "onVolume:" + vol);
		WaveView view = this.waveView;
		// The cast applies to vol before the division: vol 14.9 gives 14/28 = 0.5, and vol 42.7
		// gives 1.5, which is capped at 1.0.
		view.volumeLevel = (int) vol / 28.0F;
		if (view.volumeLevel > 1.0F) {
			view.volumeLevel = 1.0F;
		}
		view.updateAmplitude();
		view.postInvalidate();
	}

	@Override
	public final void onVolumeCheckChanged(float volume) {
		if (passVolumeCheck) {
			return;
		}
		WLogger.d(TAG, "Volume Check Changed:" + volume);
		if (checkVolume) {
			// Only a volume at or below the lowest threshold triggers the restart, with code 41106
			// (playback volume too low, user quit).
			if (volume <= lowestPlayVolThreshold) {
				WLogger.e(TAG, "lower than threshold!");
				if (finishCallback != null) {
					WbFaceInnerError faceError = new WbFaceInnerError();
					faceError.domain = "WBFaceErrorDomainNativeProcess";
					faceError.code = "41106";
					faceError.desc = "播报音量太低，用户主动退出";
					faceError.reason = "播报音量太低，用户主动退出";
					finishCallback.onRestart(faceError);
				}
			}
		}
	}

	@Override
	public final void onVadFinished(int reason) {
		WLogger.d(TAG, "onVadFinished:" + reason);
		// Reason 1 is tracked as an answer timeout; every reason then ends the recording the same
		// way.
		if (1 == reason) {
			KycWaSDK.getInstance().trackCustomKVEvent(appContext, "willservice_answer_timeout", null, null);
		}
		if (recordWillVideo) {
			videoRecorder.stopRecordVideo();
		}
		// Both flags are cleared before the buffer is finished, so recording and detection stop
		// first.
		videoRecorder.isRecordingAudio = false;
		videoRecorder.isDetectingVolume = false;
		if (videoRecorder.videoEncoder != null) {
			videoRecorder.videoEncoder.stopAudioRecord();
		}
		String audio = "";
		if (videoRecorder.audioBuffer != null) {
			audio = videoRecorder.audioBuffer.finish();
		}
		// An empty result, whether from a missing buffer or a failed recording, is reported as
		// 41101 (error during audio recording), and onFinish is not called.
		if (TextUtils.isEmpty(audio)) {
			WLogger.e(TAG, "record failed!");
			if (finishCallback != null) {
				WbFaceInnerError faceError = new WbFaceInnerError();
				faceError.domain = "WBFaceErrorDomainNativeProcess";
				faceError.code = "41101";
				faceError.desc = "音频录制中出错";
				faceError.reason = "音频录制中出错";
				finishCallback.onNativeException(faceError);
			}
		} else {
			WLogger.d(TAG, "audio len=" + audio.length());
			final String text = audio;
			// The finish callback and the view updates run on the UI thread, and the answer is
			// passed together with composedImage, which may still be null.
			ThreadOperate.runOnUiThread(new Runnable() {
				public final void run() {
					FaceWillFragment.this.waveView.stop();
					FaceWillFragment.this.waveView.setVisibility(View.GONE);
					FaceWillFragment.this.playingText.setText(uiTips.kyc_will_detect_finished);
					if (FaceWillFragment.this.finishCallback != null) {
						FaceWillFragment.this.finishCallback.onFinish(text, FaceWillFragment.this.composedImage);
					}
				}
			});
		}
	}

	@Override
	public final void onVolumeChanged(boolean silence) {
		WLogger.d(TAG, "onVolumeChanged:" + silence);
		// While silent, the speak-louder tip is shown only until the user has spoken once.
		if (silence) {
			if (this.muted) {
				return;
			}
			ThreadOperate.runOnUiThread(new Runnable() {
				public final void run() {
					faceView.onUpdateErrorTip("请大声说话");
				}
			});

		} else {
			ThreadOperate.runOnUiThread(new Runnable() {
				public final void run() {
					faceView.onUpdateErrorTip("");
				}
			});
			// Any detected voice cancels the mute timeout for good, since muteTimer is nulled and
			// startDetectAnswerAndUpload creates it only when null.
			if (muteTimer != null) {
				muteTimer.cancel();
				muteTimer = null;
				WLogger.d(TAG, "detect voice,cancel mute cdt!");
			}

			if (!muted) {
				muted = true;
			}
		}

	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Requires an attached activity; the application context outlives the fragment and is used
		// for the observer and event tracking.
		appContext = getActivity().getApplicationContext();
		if (willParam == null) {
			WLogger.e(TAG, "willParam is null!");
		} else {
			willType = willParam.getWillType();
			question = willParam.getQuestion();
			answer = willParam.getAnswer();
			audio = willParam.getAudio();
			passVolumeCheck = willParam.isPassVolCheck();
			recordWillVideo = willParam.isRecordWillVideo();
			screenshotEnabled = willParam.isScreenshot();
			WLogger.d(TAG,
					"isRecordWillVideo:" + recordWillVideo + ",isScreenShot:" + screenshotEnabled + ",isPassVolumeCheck:" + passVolumeCheck);
			// If willType, question or audio is empty, the thresholds, sizes and layout values
			// keep their zero defaults.
			if (TextUtils.isEmpty(willType)) {
				WLogger.e(TAG, "willType is null!");
			} else if (TextUtils.isEmpty(question)) {
				WLogger.e(TAG, "willText is null!");
			} else if (TextUtils.isEmpty(audio)) {
				WLogger.e(TAG, "willAudio is null!");
			} else {
				playVolThreshold = willParam.getPlayVolThreshold();
				lowestPlayVolThreshold = willParam.getLowestPlayVolThre();
				screenshotTime = willParam.getScreenshotTime();
				muteThreshold = willParam.getMuteThreshold();
				muteTimeout = willParam.getMuteTimeout();
				muteWaitTime = willParam.getMuteWaitTime();
				playModeWaitTime = willParam.getPlayModeWaitTime();
				camWidth = willParam.getCamWidth();
				camHeight = willParam.getCamHeight();
				int camOri = willParam.getCamRotate();
				previewPicWidth = willParam.getPreviewPicWidth();
				previewPicHeight = willParam.getPreviewPicHeight();
				left = willParam.getLeft();
				top = willParam.getTop();
				borderTop = willParam.getBorderTop();
				scale = willParam.getScale();
				// A zero camera size keeps the PreviewConfig defaults instead of overwriting them.
				if (camWidth != 0) {
					previewConfig.width = camWidth;
				}
				if (camHeight != 0) {
					previewConfig.height = camHeight;
				}
				WLogger.d(TAG,
						"playVolThreshold =" + playVolThreshold + ",muteThreshold =" + muteThreshold + ",muteTimeout =" + muteTimeout + ",lowestPlayVolume ="
								+ lowestPlayVolThreshold + ",screenshotTime=" + screenshotTime + ",muteWaitTime =" + muteWaitTime + ",playModeWaitTime=" + playModeWaitTime + ",width="
								+ camWidth + ",height=" + camHeight + ",camOri=" + camOri + ",left=" + left + ",top=" + top + ",borderTop=" + borderTop + ",pwidth=" + previewPicWidth
								+ ",pheight=" + previewPicHeight + ",scale=" + scale);
			}
		}
		// faceView is set only when the parent fragment is a FaceView; it then gets its long tip
		// hidden, its error tip cleared and the first prompt shown.
		Fragment parentFragment = getParentFragment();
		if (parentFragment instanceof FaceView) {
			WLogger.d(TAG, "onCreate get faceView");
			faceView = (FaceView) parentFragment;
			faceView.onUpdateLongTipVisibility(View.GONE);
			faceView.onUpdateErrorTip("");
			faceView.onUpdateTip(uiTips.kyc_will_play_text_in_frame);
		}
		volumeObserver = new VolumeChangeObserver(appContext);
		volumeObserver.listener = this;
		// Stores the speaker check; on a speaker device the answer is recorded from the CAMCORDER
		// source.
		if (useSpeaker = volumeObserver.checkSpeaker()) {
			previewConfig.audioSource = MediaRecorder.AudioSource.CAMCORDER;
		}
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.wbcf_fragment_face_intention, container, false);
		//text
		textAniContainer = (LinearLayout) view.findViewById(R.id.wbcf_will_text_ani_container);
		textView = (TextView) view.findViewById(R.id.wbcf_will_express_tv);
		// Caps the question text at 120 dp, so longer text is scrolled by textHandler.
		int maxHeight = ImageUtils.dpToPx(appContext, 120);
		textView.setMaxHeight(maxHeight);
		textView.setText(question);
		//countdown
		countDownLayout = (RelativeLayout) view.findViewById(R.id.wbcf_will_count_down_rl);
		countDownText = (TextView) view.findViewById(R.id.wbcf_will_count_down_tv);
		//audio
		audioLayout = (RelativeLayout) view.findViewById(R.id.wbcf_will_audio_rl);
		playingText = (TextView) view.findViewById(R.id.wbcf_will_playing_text);
		playingAniView = (ImageView) view.findViewById(R.id.wbcf_will_playing_ani);
		waveView = (WaveView) view.findViewById(R.id.wbcf_will_detect_wv);

		WLogger.i(TAG, "showCountDownAnimation");

		// The first tick comes after 500 ms and then one per second, so 3, 2 and 1 show at 0.5 s,
		// 1.5 s and 2.5 s.
		if (null == tickTimer) {
			tickTimer = new WbTimer();
			tickTimer.scheduleAtFixedRate(tickTask, 500, 1000);
		}

		// StartCountDownTimer runs alongside the tick timer; the null check keeps a recreated view
		// from starting a second one.
		if (countDownTimer == null) {
			countDownTimer = new StartCountDownTimer(this).start();
		}

		return view;
	}

	@Override
	public final void onDestroy() {
		super.onDestroy();
	}

	@Override
	public final void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public final void onPause() {
		VolumeChangeObserver observer = this.volumeObserver;
		if (observer.registered) {
			try {
				observer.context.unregisterReceiver(observer.receiver);
				observer.listener = null;
				observer.registered = false;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		super.onPause();
	}

	@Override
	public final void onResume() {
		VolumeChangeObserver observer = this.volumeObserver;
		observer.receiver = new VolumeChangeObserver.VolumeBroadcastReceiver(observer, observer.streamType);
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.media.VOLUME_CHANGED_ACTION");
		observer.context.registerReceiver(observer.receiver, filter);
		observer.listener = this;
		observer.registered = true;
		super.onResume();
	}

	@Override
	public final void onStop() {
		super.onStop();
		WLogger.d(TAG, "onStop");
		if (countDownTimer != null) {
			countDownTimer.cancel();
			countDownTimer = null;
		}

		if (willTimer != null) {
			willTimer.cancel();
			willTimer = null;
		}

		if (muteTimer != null) {
			muteTimer.cancel();
			muteTimer = null;
		}

		if (tickTimer != null) {
			tickTimer.cancel();
			tickTimer = null;
		}

		if (textTimer != null) {
			textTimer.cancel();
			textTimer = null;
		}

		if (useSpeaker) {
			VolumeChangeObserver observer = this.volumeObserver;
			WLogger.d("VolumeChangeObserver", "setSpeakerOff");
			observer.audioManager.setSpeakerphoneOn(false);
			observer.audioManager.setMode(AudioManager.MODE_NORMAL);
		}
		// Restores the volume saved before playback; a negative curVolume means it was never read.
		if (curVolume >= 0) {
			volumeObserver.setVolume(curVolume);
		}
		// Releases the player, stops the wave view and cancels any recording in progress.
		audioPlayer.release();
		waveView.stop();
		videoRecorder.cancelRecord();
	}

	@Override
	public final void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

}
