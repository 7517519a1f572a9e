/*
 * Records a microphone clip into the report's folder (external storage,
 * Wrapper/DATA/<reportName>), plays it back and deletes it. A record click toggles between
 * startRecording and stopRecording, and stopRecording hands the finished file to preparePlayer,
 * which builds the MediaPlayer that the play button drives. mRecorder, mPlayer and mAudioFile are
 * the shared state: showState derives the label text, the button icons and which buttons are
 * enabled from them, and it runs after each change. deleteFile tears down the recorder and the
 * player before it removes the file, and onDetachedFromWindow releases them unless onDrag is set.
 */
package com.sylelor.wrapper.ui.fragments.elements;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sylelor.wrapper.R;
import com.sylelor.wrapper.dragndrop.cwTouchListener;

import java.io.File;
import java.io.IOException;

/**
 * Audio note: records into the report folder (mAudioFile is the file name there, as saveHTML links
 * it), plays it back and deletes it.
 */
public class el_Audio extends LinearLayout {

    /**
     * Bare file name that is resolved against mReportDir wherever it is used; null means there is
     * no recording. It is assigned as soon as recording starts, so while mRecorder is set it names
     * a file that is still being written. Code that assigns it from outside must then call
     * preparePlayer, because mPlayer is otherwise built only when recording stops.
     */
    public String mAudioFile;
    /** Set while the element is dragged, so moving it between wraps does not stop it. */
    public boolean onDrag = false;

    private Context mContext;
    private File mReportDir;
    private ImageButton ib_record, ib_play, ib_delete;
    private TextView tv_audio;
    /**
     * Non-null exactly while a recording runs; the record button's click uses this to choose
     * between starting and stopping.
     */
    private MediaRecorder mRecorder;
    /**
     * Non-null only after preparePlayer has prepared a file; showState disables the play button
     * whenever it is null.
     */
    private MediaPlayer mPlayer;

    public el_Audio(Context context, String reportName) {
        super(context);
        mContext = context;
        // The directory is not created here, so recording into a report folder that does not exist
        // fails at prepare and ends in the "Cannot record" toast.
        mReportDir = new File(Environment.getExternalStorageDirectory() + File.separator + "Wrapper"
                + File.separator + "DATA" + File.separator + reportName);
        // Inflating with this view as the root attaches the layout's children to this
        // LinearLayout, so loadViews can find them with findViewById.
        LayoutInflater.from(context).inflate(R.layout.el_audio, this);
        loadViews();
    }

    private void loadViews() {
        setOnTouchListener(new cwTouchListener(mContext));
        ib_record = (ImageButton) findViewById(R.id.ib_audio_record);
        ib_play = (ImageButton) findViewById(R.id.ib_audio_play);
        ib_delete = (ImageButton) findViewById(R.id.ib_audio_delete);
        tv_audio = (TextView) findViewById(R.id.tv_audio);

        ib_record.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The recorder's null state is the only toggle, so the same button both starts and
                // stops a recording.
                if (mRecorder == null) {
                    startRecording();
                } else {
                    stopRecording();
                }
            }
        });
        ib_play.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stopping pauses and rewinds to 0 instead of calling stop, so the player stays
                // prepared and the next click can start it again without another prepare.
                if (mPlayer.isPlaying()) {
                    mPlayer.pause();
                    mPlayer.seekTo(0);
                } else {
                    mPlayer.start();
                }
                // Refreshes the play icon between play and stop after each toggle.
                showState();
            }
        });
        ib_delete.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(mContext)
                        .setTitle("Delete recording")
                        .setMessage("Are you sure you want to delete this recording?")
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                deleteFile();
                            }
                        })
                        .setNegativeButton(R.string.cancel, null).show();
            }
        });
        // Initial state: with no file and no player, the label reads "No recording" and the play
        // and delete buttons are disabled.
        showState();
    }

    private void startRecording() {
        // The millisecond timestamp gives each recording its own name, for example
        // audio_<millis>.3gp, so a new clip does not overwrite the file of the old one before
        // deleteFile removes it.
        String name = "audio_" + System.currentTimeMillis() + ".3gp";
        MediaRecorder recorder = new MediaRecorder();
        try {
            // MediaRecorder needs this order: source, then output format, then output file and
            // encoder, then prepare and start.
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
            recorder.setOutputFile(new File(mReportDir, name).getPath());
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            recorder.prepare();
            recorder.start();
        } catch (IOException | RuntimeException e) {
            // On failure only the new recorder is released; the earlier recording, its player and
            // the fields stay untouched, because deleteFile and the assignments come after this
            // block.
            recorder.release();
            Toast.makeText(mContext, "Cannot record: " + e.getMessage(), Toast.LENGTH_SHORT).show();
            return;
        }
        // a new recording replaces the earlier one
        deleteFile();
        // deleteFile runs before the new recorder and name are stored, so it removes the previous
        // file and player and leaves the running recorder alone.
        mRecorder = recorder;
        mAudioFile = name;
        showState();
    }

    private void stopRecording() {
        try {
            mRecorder.stop();
        } catch (RuntimeException e) {
            // stopped before anything was recorded: no usable file
            new File(mReportDir, mAudioFile).delete();
            // With the name cleared, the preparePlayer call below only releases the old player and
            // shows "No recording".
            mAudioFile = null;
        }
        // The recorder is released whether stop succeeded or threw.
        mRecorder.release();
        mRecorder = null;
        preparePlayer();
    }

    /** Loads mAudioFile from the report folder for playback. */
    public void preparePlayer() {
        // Releasing first means that repeated calls never keep two players alive.
        releasePlayer();
        if (mAudioFile != null) {
            MediaPlayer player = new MediaPlayer();
            try {
                player.setDataSource(new File(mReportDir, mAudioFile).getPath());
                // prepare is synchronous, so the player is ready to start as soon as it is stored
                // in mPlayer.
                player.prepare();
                // When the clip ends, the icon switches back to play; a later start replays the
                // clip from the beginning.
                player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        showState();
                    }
                });
                mPlayer = player;
            } catch (IOException | RuntimeException e) {
                // On failure mPlayer stays null, because releasePlayer already cleared it, so the
                // play button stays disabled.
                player.release();
            }
        }
        showState();
    }

    private void releasePlayer() {
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
    }

    /** Stops recording and playback and removes the recording from the report folder. */
    public void deleteFile() {
        // Works in any state (recording, playing or idle); stop throws when nothing has been
        // captured yet, and that is ignored.
        if (mRecorder != null) {
            try {
                mRecorder.stop();
            } catch (RuntimeException e) {
                // nothing recorded yet
            }
            mRecorder.release();
            mRecorder = null;
        }
        releasePlayer();
        if (mAudioFile != null) {
            // The result of delete is ignored; the name is cleared either way.
            new File(mReportDir, mAudioFile).delete();
            mAudioFile = null;
        }
        showState();
    }

    private void showState() {
        boolean playing = mPlayer != null && mPlayer.isPlaying();
        if (mRecorder != null) {
            tv_audio.setText("Recording...");
        } else if (mAudioFile == null) {
            tv_audio.setText("No recording");
        } else {
            tv_audio.setText(mAudioFile);
        }
        ib_record.setImageResource(mRecorder != null ? R.drawable.btn_audio_stop : R.drawable.btn_audio_record);
        ib_play.setImageResource(playing ? R.drawable.btn_audio_stop : R.drawable.btn_audio_play);
        ib_play.setEnabled(mPlayer != null);
        // Delete stays disabled while recording, so the file being written cannot be removed from
        // the button.
        ib_delete.setEnabled(mAudioFile != null && mRecorder == null);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Dragging removes the view and adds it again, which detaches it; the flag keeps a move
        // from ending a recording or playback.
        if (!onDrag) {
            if (mRecorder != null) {
                // stopRecording keeps the clip, and the player it prepares is released on the next
                // line.
                stopRecording();
            }
            releasePlayer();
        }
    }
}
