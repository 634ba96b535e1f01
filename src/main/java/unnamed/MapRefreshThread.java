/*
 * A background loop for the map canvas that, while not paused, repeats the action of a held key
 * with a growing step and re-requests tiles every 15 minutes. start spawns a worker only when none
 * is running and always unpauses. stop ends the loop after its current pass, and requestRefresh
 * zeroes the timestamp so the next pass requests tiles.
 */
package unnamed;

final class MapRefreshThread implements Runnable
{

  private final MapCanvas map;

  private volatile long lastRequestTime;
  private volatile boolean running;
  private volatile boolean paused;
  private volatile Thread worker; // the one thread that runs the loop

  MapRefreshThread(MapCanvas map)
  {
    this.map = map;
    lastRequestTime = 0L;
    running = false;
    // It begins paused, so no work happens until start is called.
    paused = true;
  }

  public final synchronized void start()
  {
    if(!running)
    {
      running = true;
      (worker = new Thread(this)).start();
    }
    paused = false;
  }

  public final synchronized void stop()
  {
    running = false;
    paused = true;
  }

  public final synchronized void pause()
  {
    paused = true;
  }

  // the tiles are requested again on the next turn
  public final synchronized void requestRefresh()
  {
    lastRequestTime = 0L;
  }

  public final void run()
  {
    // The identity check lets only the most recently started worker keep looping.
    while(running && worker == Thread.currentThread()) 
    {
      if(!paused)
      {
        long currentTimeMillis = System.currentTimeMillis();
        synchronized(MapCanvas.bufferLockOf(map))
        {
          long idle;
          // A repeat happens only once more than 50 ms have passed since the last one, and it runs
          // under the buffer lock that the render thread also takes.
          if(MapCanvas.isKeyHeldOf(map) && (idle = currentTimeMillis - MapCanvas.lastRepeatTimeOf(map)) > 50L)
          {
            MapCanvas.setLastRepeatTime(map, currentTimeMillis);
            if(MapCanvas.keyStepOf(map) < 32)
              MapCanvas.setKeyStep(map, Math.min(32, MapCanvas.keyStepOf(map) + (int)((idle << 1) / 50L)));
            MapCanvas.handleKeyOf(map, MapCanvas.keyCodeOf(map), MapCanvas.keyActionOf(map));
            MapCanvas.repaintMap(map);
          }
        }
        // Re-request tiles every 15 minutes
        if(currentTimeMillis - lastRequestTime >= 900000L)
        {
          lastRequestTime = currentTimeMillis;
          map.requestTiles(true, null);
        }
      }
      Thread.yield();
      try
      {
        Thread.sleep(10L);
      }
      catch(InterruptedException e)
      {
      }
    }
  }

}
