/*
 * Drains a first-in, first-out queue of tile images on a worker thread. Each tile still in view is
 * drawn into the map canvas's off-screen buffer, and only its region is repainted. The map
 * position and zoom are snapshotted under the canvas buffer lock, and drawing takes that lock
 * again, so it interleaves safely with the key-repeat loop. When the queue is empty, a progress
 * bar that has reached its maximum is hidden.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

final class RenderQueueThread implements Runnable 
{

  private final MapCanvas map;
  private volatile boolean running;
  private volatile Thread worker; // the one thread that runs the loop
  Vector queue;

  RenderQueueThread(MapCanvas map)
  {
    this.map = map;
    queue = new Vector();
  }

  synchronized void start()
  {
    if(!running)
    {
      running = true;
      (worker = new Thread(this)).start();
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
          TileImage tile;
          // Reading and removing under the queue lock keeps the pair atomic against other code
          // that locks the queue.
          synchronized(queue) 
          {
            tile = (TileImage) queue.elementAt(0);
            queue.removeElementAt(0);
          }
          if(tile != null) 
          {
            long mapX;
            long mapY;
            int zoom;
            synchronized(MapCanvas.bufferLockOf(map))
            {
              mapX = MapCanvas.mapXOf(map);
              mapY = MapCanvas.mapYOf(map);
              zoom = MapCanvas.zoomOf(map);
            }
            coords = tile.getCoords();
            if(map.isTileInView(coords))
            {
              long scale = ScaleTable.scales[zoom];
              long c = tile.getColumn() * scale;
              // The tile's left edge, column*scale, is taken relative to mapX, scaled by 128/scale
              // and shifted to the screen centre. For example, scale 4, column 10, mapX 36 and
              // width 240 give ((40-36)<<7)/4 + 120 = 248.
              int screenX = (int)((MapCanvas.screenWidthOf(map) / 2 + (c - mapX << 7) / scale));
              // It uses row+1, and subtracts from the centre, because map y grows upward while
              // screen y grows downward, so the tile's top edge is the next row's boundary.
              c = (tile.getRow() + 1) * scale;
              int screenY = (int)((MapCanvas.screenHeightOf(map) / 2 - (c - mapY << 7) / scale));
              synchronized(MapCanvas.bufferLockOf(map))
              {
                Graphics g = MapCanvas.bufferOf(map).getGraphics();
                tile.draw(g, screenX, screenY);
                if(MapCanvas.jamsEnabledOf(map)) 
                  tile.drawJams(g, screenX, screenY);
              }
              MapCanvas.repaintRegion(map, screenX, screenY);
              MapCanvas.serviceRepaintsOf(map); 
            }
          }
        } 
        else
        {
          // Once the queue is dry and the progress value has reached its maximum, the bar is
          // hidden and only its area is repainted.
          if(MapCanvas.statusBarOf(map).showProgress   && MapCanvas.statusBarOf(map).value == MapCanvas.statusBarOf(map).maxValue)
          {
            MapCanvas.statusBarOf(map).showProgress = false;
            MapCanvas.statusBarOf(map).repaintArea();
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

}
