package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

final class RenderQueueThread implements Runnable 
{

  private final MapCanvas controller;
  private volatile boolean running;
  private volatile Thread worker; // the one thread that runs the loop
  Vector queue;

  private RenderQueueThread(MapCanvas link, byte ignored)
  {
    controller = link;
    queue = new Vector();
  }

  synchronized void start()
  {
    if(!running)
    {
      running = true;
      Thread thread;
      (thread = worker = new Thread(this)).start();
    }
  }

  synchronized void stop()
  {
    running = false;
  }

  public final void run() 
  {
    TileCoords coords = null;
        
    while(running && worker == Thread.currentThread()) 
    {
      try 
      {
        if(queue.size() > 0) 
        {
          Object tile;
          synchronized(queue) 
          {
            tile = queue.elementAt(0);
            queue.removeElementAt(0);
          }
          if(tile != null) 
          {
            long mapX;
            long mapY;
            int zoom;
            synchronized(MapCanvas.lockOf(controller))
            {
              mapX = MapCanvas.mapXOf(controller);
              mapY = MapCanvas.mapYOf(controller);
              zoom = MapCanvas.zoomOf(controller);
            }
            coords = ((TileImage)tile).getCoords();
            if(controller.isTileInView(coords))
            {
              long scale = ScaleTable.scales[zoom];
              long c = ((TileImage)tile).getColumn() * scale;
              int screenX = (int)((MapCanvas.screenWidthOf(controller) / 2 + (c - mapX << 7) / scale));
              c = (((TileImage)tile).getRow() + 1) * scale;
              int screenY = (int)((MapCanvas.screenHeightOf(controller) / 2 - (c - mapY << 7) / scale));
              synchronized(MapCanvas.lockOf(controller))
              {
                Graphics g = MapCanvas.bufferOf(controller).getGraphics();
                ((TileImage)tile).draw(g, screenX, screenY);
                if(MapCanvas.nightModeOf(controller)) 
                  ((TileImage)tile).drawAlt(g, screenX, screenY);
              }
              MapCanvas.repaintRegion(controller, screenX, screenY);
              MapCanvas.serviceRepaintsOf(controller); 
            }
          }
        } 
        else
        {
          if(MapCanvas.mapControlsOf(controller).showProgress   && MapCanvas.mapControlsOf(controller).value == MapCanvas.mapControlsOf(controller).maxValue)
          {
            (MapCanvas.mapControlsOf(controller)).showProgress = false;
            (MapCanvas.mapControlsOf(controller)).repaintArea();
          }
        }
      } 
      catch (OutOfMemoryError ooe) {}
    
      Thread.yield();
      
      try 
      {
        Thread.sleep(10L);
      }
      catch (InterruptedException ie) 
      {
      }
    }
  }

  RenderQueueThread(MapCanvas link)
  {
    this(link, (byte)0);
  }

}
