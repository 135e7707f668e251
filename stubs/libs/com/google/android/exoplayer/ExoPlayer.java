/*
 * Stand-in for ExoPlayer r1 (com.google.android.exoplayer), which no registry serves: only the
 * members the app uses; playback is handed on to android.media.MediaPlayer.
 */
package com.google.android.exoplayer;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import java.util.Collections;
import java.util.concurrent.CopyOnWriteArrayList;

public interface ExoPlayer {

    int STATE_READY = 4;
    int STATE_ENDED = 5;

    interface Listener {
        void onPlayerStateChanged(boolean playWhenReady, int playbackState);

        void onPlayWhenReadyCommitted();

        void onPlayerError(ExoPlaybackException error);
    }

    final class Factory {

        private Factory() {
        }

        public static ExoPlayer newInstance(int rendererCount) {
            // rendererCount is ignored here; every instance is a single MediaPlayer.
            return new MediaPlayerExoPlayer();
        }
    }

    void prepare(TrackRenderer... renderers);

    void addListener(Listener listener);

    void sendMessage(TrackRenderer target, int messageType, Object message);

    void setPlayWhenReady(boolean playWhenReady);

    boolean getPlayWhenReady();

    void seekTo(long positionMs);

    long getDuration();

    long getCurrentPosition();

    int getBufferedPercentage();

    void stop();

    void release();

    /** The player behind Factory: a MediaPlayer fed with the renderers' URI. */
    class MediaPlayerExoPlayer implements ExoPlayer {

        private final MediaPlayer mediaPlayer = new MediaPlayer();
        private final CopyOnWriteArrayList<Listener> listeners = new CopyOnWriteArrayList<>();
        private boolean playWhenReady;
        private boolean prepared;
        private int bufferedPercentage;

        MediaPlayerExoPlayer() {
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    prepared = true;
                    if (playWhenReady) {
                        mp.start();
                    }
                    for (Listener listener : listeners) {
                        listener.onPlayerStateChanged(playWhenReady, STATE_READY);
                    }
                }
            });
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    for (Listener listener : listeners) {
                        listener.onPlayerStateChanged(playWhenReady, STATE_ENDED);
                    }
                }
            });
            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    ExoPlaybackException error = new ExoPlaybackException("MediaPlayer error " + what + "/" + extra);
                    for (Listener listener : listeners) {
                        listener.onPlayerError(error);
                    }
                    return true;
                }
            });
            mediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
                @Override
                public void onBufferingUpdate(MediaPlayer mp, int percent) {
                    bufferedPercentage = percent;
                }
            });
        }

        @Override
        public void prepare(TrackRenderer... renderers) {
            try {
                // Only the first renderer's source is used, so audio and video go through one
                // MediaPlayer rather than one renderer each as in the library.
                mediaPlayer.setDataSource(renderers[0].source.getContext(), renderers[0].source.getUri(),
                        Collections.singletonMap("User-Agent", renderers[0].source.getUserAgent()));
                mediaPlayer.prepareAsync();
            } catch (final Exception e) {
                // Reported later on the main thread, as r1 does, so listeners added after prepare hear it.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        ExoPlaybackException error = new ExoPlaybackException(String.valueOf(e));
                        for (Listener listener : listeners) {
                            listener.onPlayerError(error);
                        }
                    }
                });
            }
        }

        @Override
        public void addListener(Listener listener) {
            listeners.add(listener);
        }

        @Override
        public void sendMessage(TrackRenderer target, int messageType, Object message) {
            // Only message type 1 (set the surface) does anything here; the target and every other
            // message are dropped, unlike the library, which hands each message on to its
            // renderer.
            if (messageType == 1) {
                mediaPlayer.setSurface((Surface) message);
            }
        }

        @Override
        public void setPlayWhenReady(boolean playWhenReady) {
            // Unlike the library, this does not tell listeners of a state change here, and
            // onPlayWhenReadyCommitted runs at once rather than after the playback thread takes
            // the change.
            this.playWhenReady = playWhenReady;
            if (prepared) {
                if (playWhenReady) {
                    mediaPlayer.start();
                } else {
                    mediaPlayer.pause();
                }
            }
            for (Listener listener : listeners) {
                listener.onPlayWhenReadyCommitted();
            }
        }

        @Override
        public boolean getPlayWhenReady() {
            return playWhenReady;
        }

        @Override
        public void seekTo(long positionMs) {
            // A seek before prepare finishes is dropped here, while the library keeps the position
            // and starts from it.
            if (prepared) {
                mediaPlayer.seekTo((int) positionMs);
            }
        }

        @Override
        public long getDuration() {
            return prepared ? mediaPlayer.getDuration() : -1;
        }

        @Override
        public long getCurrentPosition() {
            return prepared ? mediaPlayer.getCurrentPosition() : 0;
        }

        @Override
        public int getBufferedPercentage() {
            return bufferedPercentage;
        }

        @Override
        public void stop() {
            prepared = false;
            mediaPlayer.reset();
        }

        @Override
        public void release() {
            prepared = false;
            mediaPlayer.release();
        }
    }
}
