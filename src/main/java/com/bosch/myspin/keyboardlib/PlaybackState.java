/*
 * Implements the states of MusicPlayer as objects. Each subclass stands for one PlayerState and
 * overrides only the operations valid in it. Those overrides call the Android MediaPlayer and
 * install the next state through player.setState. The path runs: Idle, setDataSource to
 * Initialized, prepareAsync to Preparing. MusicPlayer's onPrepared and onCompletion then install
 * PlaybackCompleted. From there start leads to Started, pause to Paused, and stop to Stopped,
 * where prepareAsync returns to Preparing.
 */
package com.bosch.myspin.keyboardlib;

import android.content.Context;
import android.net.Uri;

import java.io.IOException;

/**
 * The PlaybackState class is an abstract class that represents a specific state like "STARTED", "PAUSED"
 * of a MusicPlayer class.
 * Operations that a state does not support only tell the player listener the current state.
 */
abstract class PlaybackState {
  /**
   * The owning player; states reach the Android MediaPlayer and the listener only through it.
   */
  protected MusicPlayer player;

  /**
   * Private, so only the nested state classes can extend it.
   */
  private PlaybackState( MusicPlayer mrb ) {
    player = mrb;
  }

  public void start() {
    if ( player != null && player.getPlayerListener() != null ) {
      player.getPlayerListener().onStateChanged( getPlayer() );
    }
  }
  public void seek( int seekPosition ) {
    if ( player != null && player.getPlayerListener() != null ){
      player.getPlayerListener().onStateChanged( getPlayer() );
    }
  }

  public void pause() {
    if ( player != null && player.getPlayerListener() != null ){
      player.getPlayerListener().onStateChanged(getPlayer());
    }
  }
  public void stop( boolean genericStop ) {
    // A true genericStop suppresses even the state report.
    if ( player != null && player.getPlayerListener() != null && !genericStop ){
      player.getPlayerListener().onStateChanged(getPlayer());
    }
  }

  public void prepareAsync() {
    if ( player != null && player.getPlayerListener() != null ){
      player.getPlayerListener().onStateChanged(getPlayer());
    }
  }

  public void setDataSource( Context context, Uri uri ) throws IOException {
    if ( player != null && player.getPlayerListener() != null ){
      player.getPlayerListener().onStateChanged(getPlayer());
    }
  }


  /**
   * @return a state that the player is currently in.
   */
  abstract MusicPlayer.PlayerState getPlayer();



  // Begin the concrete state definition here.
  static class IdleState extends PlaybackState {

    IdleState( MusicPlayer mrb ) {
      super( mrb );
    }

    @Override
    protected MusicPlayer.PlayerState getPlayer() {
      return MusicPlayer.PlayerState.IDLE;
    }

    /**
     * From the IDLE state we can first execute "setDataSource"
     * successfully and the transition into the INITIALIZED state.
     */
    @Override
    public void setDataSource( Context context, Uri dataUri ) throws IOException {
      // If this throws, setState is never reached and the player stays Idle.
      player.getPlayer().setDataSource( context, dataUri );
      player.setState( new InitializedState( player ) );
    }
  }

  private static class InitializedState extends PlaybackState {

    private InitializedState( MusicPlayer mrb ) {
      super( mrb );
    }

    @Override
    protected MusicPlayer.PlayerState getPlayer() {
      return MusicPlayer.PlayerState.INITIALIZED;
    }

    @Override
    public void prepareAsync() {
      // Preparation runs asynchronously; the player stays Preparing until MusicPlayer.onPrepared
      // replaces this state.
      player.getPlayer().prepareAsync();
      player.setState( new PreparingState( player ) );
    }
  }

  private static class PreparingState extends PlaybackState {

    private PreparingState( MusicPlayer mrb ) {
      super( mrb );
    }

    @Override
    protected MusicPlayer.PlayerState getPlayer() {
      // Overrides no operation, so every call only reports PREPARING.
      return MusicPlayer.PlayerState.PREPARING;
    }
  }

  static class PlaybackCompletedState extends PlaybackState {

    PlaybackCompletedState( MusicPlayer mrb ) {
      super( mrb );
    }

    @Override
    protected MusicPlayer.PlayerState getPlayer() {
      return MusicPlayer.PlayerState.PREPARED_PLAYBACK_COMPLETED;
    }

    @Override
    public void seek( int seekPosition ) {
      // Seeking does not change the state.
      player.getPlayer().seekTo( seekPosition );
    }
    @Override
    public void stop( boolean genericStop ) {
      player.getPlayer().stop();
      player.setState( new StoppedState ( player ) );
    }
    @Override
    public void start() {
      player.getPlayer().start();
      player.setState( new StartedState( player ) );
    }
  }

  private static class StartedState extends PlaybackState {
    private StartedState( MusicPlayer mrb ) {
      super( mrb );
    }
    @Override
    protected MusicPlayer.PlayerState getPlayer() {
      return MusicPlayer.PlayerState.STARTED;
    }
    @Override
    public void seek( int seekPosition ) {
      player.getPlayer().seekTo( seekPosition );
    }
    @Override
    public void start() {
      // Starting again calls MediaPlayer.start without a new state.
      player.getPlayer().start();
    }
    @Override
    public void stop( boolean genericStop ) {
      player.getPlayer().stop();
      player.setState( new StoppedState ( player ) );
    }
    @Override
    public void pause() {
      player.getPlayer().pause();
      player.setState( new PausedState ( player ) );
    }
  }

  private static class PausedState extends PlaybackState {
    private PausedState( MusicPlayer mrb ) {
      super( mrb );
    }
    @Override
    protected MusicPlayer.PlayerState getPlayer() {
      return MusicPlayer.PlayerState.PAUSED;
    }
    @Override
    public void seek( int seekPosition ) {
      player.getPlayer().seekTo( seekPosition );
    }
    @Override
    public void pause() {
      // Pausing again calls MediaPlayer.pause without a new state.
      player.getPlayer().pause();
    }
    @Override
    public void stop( boolean genericStop ) {
      player.getPlayer().stop();
      player.setState( new StoppedState ( player ) );
    }
    @Override
    public void start() {
      // The state is switched before start, so getState already reports STARTED during the call.
      player.setState( new StartedState( player ) );
      player.getPlayer().start();
    }
  }

  static class ErrorState extends PlaybackState {
    ErrorState( MusicPlayer mrb ) {
      super( mrb );
    }
    @Override
    protected MusicPlayer.PlayerState getPlayer() {
      // Overrides no operation; only MusicPlayer.reset, which installs a new IdleState, leaves it.
      return MusicPlayer.PlayerState.ERROR;
    }
  }

  private static class StoppedState extends PlaybackState {
    private StoppedState( MusicPlayer mrb ) {
      super( mrb );
    }
    @Override
    protected MusicPlayer.PlayerState getPlayer() {
      return MusicPlayer.PlayerState.STOPPED;
    }
    @Override
    public void stop( boolean genericStop ) {
      // A second stop calls MediaPlayer.stop again and reports nothing.
      player.getPlayer().stop();
    }
    @Override
    public void prepareAsync() {
      // A stopped player must be prepared again before it can start.
      player.getPlayer().prepareAsync();
      player.setState( new PreparingState( player ) );
    }
  }
}
