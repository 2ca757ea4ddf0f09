/*
 * Bound service that exposes the live player to screens through its binder, mirrors that player in
 * a media notification, and relays Cast session start, resume and end to one optional listener.
 * onCreate attaches the notification to the player from VideoServiceBase and registers the Cast
 * listener; onDestroy detaches both before calling the base class's onDestroy. Every binder method
 * acts on the service's own fields, so all bound clients share the same player, the same
 * notification and a single listener slot owned by the last caller of setCastConnectionListener.
 */
package re.touchwa.rdstv.service;

import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Binder;
import android.os.IBinder;
import android.support.v4.media.session.MediaSessionCompat;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.PlayerNotificationManager;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.SessionManagerListener;

import re.touchwa.rdstv.R;
import re.touchwa.rdstv.chromecast.CastConnectionListener;
import timber.log.Timber;

/**
 * The service every screen binds to: it owns the live player (VideoServiceBase), shows it outside
 * the app through a player notification and follows cast sessions.
 */
public class VideoService extends VideoServiceBase {

    /**
     * The manager posts every update under this one id, so the notification replaces itself
     * instead of stacking.
     */
    private static final int NOTIFICATION_ID = 1;
    private static final String NOTIFICATION_CHANNEL_ID = "live_stream";

    private final VideoServiceBinder binder = new VideoServiceBinder();
    private PlayerNotificationManager playerNotificationManager;
    @Nullable
    private CastConnectionListener castConnectionListener;

    /**
     * Kept in a field so the same object can be unregistered in onDestroy. Only started, resumed
     * and ended reach castConnectionListener; the transitional and failure callbacks do nothing,
     * so a failed start leaves the screen's cast state as it was.
     */
    final SessionManagerListener<CastSession> castSessionListener = new SessionManagerListener<CastSession>() {
        @Override
        public void onSessionStarted(@NonNull CastSession session, @NonNull String sessionId) {
            // Events that arrive before a screen sets a listener, or after it clears it, are
            // dropped by this null check.
            if (castConnectionListener != null) castConnectionListener.onCastConnected();
        }

        @Override
        public void onSessionResumed(@NonNull CastSession session, boolean wasSuspended) {
            if (castConnectionListener != null) castConnectionListener.onCastConnected();
        }

        @Override
        public void onSessionEnded(@NonNull CastSession session, int error) {
            if (castConnectionListener != null) castConnectionListener.onCastDisconnected();
        }

        @Override
        public void onSessionStarting(@NonNull CastSession session) {}

        @Override
        public void onSessionStartFailed(@NonNull CastSession session, int error) {}

        @Override
        public void onSessionEnding(@NonNull CastSession session) {}

        @Override
        public void onSessionResuming(@NonNull CastSession session, @NonNull String sessionId) {}

        @Override
        public void onSessionResumeFailed(@NonNull CastSession session, int error) {}

        @Override
        public void onSessionSuspended(@NonNull CastSession session, int reason) {}
    };

    @Override
    public void onCreate() {
        super.onCreate();
        playerNotificationManager = new PlayerNotificationManager.Builder(
                this, NOTIFICATION_ID, NOTIFICATION_CHANNEL_ID, new LiveDescriptionAdapter())
                .setChannelNameResourceId(R.string.live_channel_name)
                .build();
        playerNotificationManager.setPlayer(getExoPlayer());
        // getSharedInstance throws a RuntimeException when Cast cannot be set up, and catching it
        // keeps the service running without cast support.
        try {
            CastContext.getSharedInstance(this).getSessionManager()
                    .addSessionManagerListener(castSessionListener, CastSession.class);
        } catch (RuntimeException e) {
            // Without Google Play services there is no cast device to follow.
            Timber.w(e, "cast is not available");
        }
    }

    @Override
    public void onDestroy() {
        // Detaching the player makes the notification manager stop following it and remove its
        // notification.
        playerNotificationManager.setPlayer(null);
        // The no-argument form returns null when no shared CastContext was created, which covers
        // the case where registration in onCreate failed.
        CastContext castContext = CastContext.getSharedInstance();
        if (castContext != null) {
            castContext.getSessionManager().removeSessionManagerListener(castSessionListener, CastSession.class);
        }
        super.onDestroy();
    }

    @NonNull
    @Override
    public IBinder onBind(@NonNull Intent intent) {
        // Every bind returns the same binder, so all clients reach this one service instance.
        return binder;
    }

    /**
     * Each method only forwards to the service: the player and createURL from VideoServiceBase,
     * the notification manager, or the listener field.
     */
    public class VideoServiceBinder extends Binder {

        @Nullable
        public SimpleExoPlayer getExoPlayerInstance() {
            return getExoPlayer();
        }

        /**
         * Does exactly what refreshTimestamp does: both only call createURL.
         */
        public void tryToReconnect() {
            createURL();
        }

        public void refreshTimestamp() {
            createURL();
        }

        /**
         * Replaces any earlier listener; passing null stops cast events from reaching any screen.
         */
        public void setCastConnectionListener(@Nullable CastConnectionListener listener) {
            castConnectionListener = listener;
        }

        /**
         * The notification manager attaches this media session token to the notification it
         * builds.
         */
        public void setMediaSessionToken(@NonNull MediaSessionCompat.Token token) {
            playerNotificationManager.setMediaSessionToken(token);
        }
    }

    /**
     * The live stream has one title and no artwork of its own.
     */
    private class LiveDescriptionAdapter implements PlayerNotificationManager.MediaDescriptionAdapter {
        @NonNull
        @Override
        public CharSequence getCurrentContentTitle(@NonNull Player player) {
            return getString(R.string.live_channel_name);
        }

        @Nullable
        @Override
        public PendingIntent createCurrentContentIntent(@NonNull Player player) {
            // With no content intent, tapping the notification opens nothing.
            return null;
        }

        @Nullable
        @Override
        public CharSequence getCurrentContentText(@NonNull Player player) {
            return null;
        }

        @Nullable
        @Override
        public Bitmap getCurrentLargeIcon(@NonNull Player player, @NonNull PlayerNotificationManager.BitmapCallback callback) {
            // Returning null without ever using the callback leaves the notification without a
            // large icon.
            return null;
        }
    }
}
