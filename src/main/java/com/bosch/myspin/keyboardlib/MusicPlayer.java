package com.bosch.myspin.keyboardlib;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

import java.io.IOException;

/**
 * The MusicPlayer class is a wrapper for the Android MediaPlayer class.
 * It offers its clients to virtually see the state of the player and
 * so reacting on the current state.
 * Also the MusicPlayer notifies its clients about (error) events.
 * <p/>
 * Calls that are not valid in the current state are not forwarded to the Android MediaPlayer;
 * instead the player listener is told the current state.
 */
public class MusicPlayer
    implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener, MediaPlayer.OnPreparedListener {

  public enum PlayerState {
    IDLE,
    INITIALIZED,
    PREPARING,
    PREPARED_PLAYBACK_COMPLETED,
    STARTED,
    STOPPED,
    PAUSED,
    ERROR,
    END
  }
  public interface PlayerListener {
    void onStateChanged( PlayerState state );
    boolean onError(int what, int extra);
  }

  public interface CompletionListener {
    void onCompletion();
  }

  public interface PreparedListener {
    void onPrepared();
  }

  public interface InfoListener {
    boolean onInfo(int what, int extra);
  }
  /**
   * The Android player is created once here and reused; reset returns it to IDLE instead of
   * creating a new one.
   */
  private final MediaPlayer player = new MediaPlayer();

  /**
   * Holds the current state object. Every public control call is passed to it, and it decides
   * whether the Android player is touched.
   */
  private PlaybackState state;

  private CompletionListener completionListener;
  private PreparedListener preparedListener;
  private InfoListener infoListener;
  private PlayerListener playerListener;

  private boolean released;

  public MusicPlayer() {
    player.setOnCompletionListener( this );
    player.setOnPreparedListener( this );
    player.setOnInfoListener(this);
    player.setOnErrorListener(this);
    state = new PlaybackState.IdleState(this);
  }
  /**
   * The MusicPlayer does not directly do anything with the player.
   * It forwards the method call to the current state of the player,
   * which acts and sets the next state through this method.
   */
  synchronized void setState( PlaybackState state ) {
    this.state = state;
  }

  MediaPlayer getPlayer() {
    return player;
  }
  PlayerListener getPlayerListener() {
    return playerListener;
  }
  public PlayerState getState() {
    return state.getPlayer();
  }
  /**
   * Goes back to IDLE from any state, with no check against the current one.
   */
  public synchronized void reset() {
    player.reset();
    state = new PlaybackState.IdleState(this);
  }
  public void setWakeMode( Context context, int wakeMode ) {
    player.setWakeMode(context, wakeMode);
  }
  public boolean isPlaying() {
    return player.isPlaying();
  }
  public void setVolume(float left, float right) {
    player.setVolume(left, right);
  }
  public final int getPosition() {
    return player.getCurrentPosition();
  }
  /**
   * The state object is left as it is, so getState can still report the state from before release.
   */
  public synchronized void release() {
    player.release();
    released = true;
  }
  public final void setAudioStreamType(int audiostream) {
    player.setAudioStreamType( audiostream );
  }

  public void setCompletionListener(CompletionListener listener) {
    completionListener = listener;
  }

  public void setPreparedListener(PreparedListener listener) {
    preparedListener = listener;
  }

  public void setInfoListener(InfoListener listener) {
    infoListener = listener;
  }

  public void setPlayerListener( PlayerListener listener ) {
    playerListener = listener;
  }

  public synchronized void start() {
    if ( released ) {
      return;
    }
    state.start();
  }
  public synchronized void pause() {
    state.pause();
  }
  public synchronized void stop( boolean finalState ) {
    state.stop( finalState );
  }
  public synchronized void seekTo(int position) {
    if ( released ) {
      return;
    }
    state.seek( position );
  }
  public synchronized void prepareAsync() {
    state.prepareAsync();
  }
  public synchronized void setDataSource( Context context, Uri dataUri ) throws IOException {
    state.setDataSource(context, dataUri);
  }

  /**
   * Completion and preparation both lead to PREPARED_PLAYBACK_COMPLETED, because both allow the
   * same next calls: start, seek or stop.
   */
  @Override
  public synchronized void onCompletion(MediaPlayer msgPlayer) {
    setState(new PlaybackState.PlaybackCompletedState(this));
    if ( completionListener != null ) {
      completionListener.onCompletion();
    }
  }

  @Override
  public synchronized void onPrepared(MediaPlayer msgPlayer) {
    // PREPARING has no transition of its own. This callback is the only way out of it.
    setState(new PlaybackState.PlaybackCompletedState(this));
    if ( preparedListener != null ) {
      preparedListener.onPrepared();
    }
  }

  /**
   * The Android player is in its error state now, so the state moves to ERROR, where only reset
   * and release reach it. Returning false when no listener handles the error lets MediaPlayer go
   * on to call onCompletion.
   */
  @Override
  public synchronized boolean onError(MediaPlayer msgPlayer, int what, int extra) {
    setState(new PlaybackState.ErrorState(this));
    return playerListener != null && playerListener.onError(what, extra);
  }

  /**
   * True only when an info listener exists and reports the event as handled.
   */
  @Override
  public synchronized boolean onInfo(MediaPlayer msgPlayer, int what, int more) {
    return infoListener != null && infoListener.onInfo(what, more);
  }
}
