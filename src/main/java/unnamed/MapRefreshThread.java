package unnamed;

final class MapRefreshThread implements Runnable
{

  private final MapCanvas controller;

  private volatile long lastSaveTime;
  private volatile boolean running;
  private volatile boolean paused;
  private volatile Thread worker; // the one thread that runs the loop

  private MapRefreshThread(MapCanvas controller, byte ignored)
  {
    this.controller = controller;
    lastSaveTime = 0L;
    running = false;
    paused = true;
  }

  public final synchronized void start()
  {
    if(!running)
    {
      running = true;
      Thread thread;
      (thread = worker = new Thread(this)).start();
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
    lastSaveTime = 0L;
  }

  public final void run()
  {
    while(running && worker == Thread.currentThread()) 
    {
      if(!paused)
      {
        long currentTimeMillis = System.currentTimeMillis();
        synchronized(MapCanvas.lockOf(controller))
        {
          long idle;
          if(MapCanvas.isKeyHeldOf(controller) && (idle = currentTimeMillis - MapCanvas.lastTouchTimeOf(controller)) > 50L)
          {
            MapCanvas.setLastTouchTime(controller, currentTimeMillis);
            if(MapCanvas.keyStepOf(controller) < 32)
              MapCanvas.setKeyStep(controller, Math.min(32, MapCanvas.keyStepOf(controller) + (int)((idle << 1) / 50L)));
            MapCanvas.handleKeyOf(controller, MapCanvas.keyCodeOf(controller), MapCanvas.keyActionOf(controller));
            MapCanvas.repaintMap(controller);
          }
        }
        // Re-request tiles every 15 minutes
        if(currentTimeMillis - lastSaveTime >= 900000L)
        {
          lastSaveTime = currentTimeMillis;
          controller.requestTiles(true, null);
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

  MapRefreshThread(MapCanvas controller)
  {
    this(controller, (byte)0);
  }

}
