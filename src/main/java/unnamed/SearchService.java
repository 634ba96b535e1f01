/*
 * Static entry point for place search against the service whose base URL comes from the search-url
 * application property. startSearch runs each query on its own SearchThread. The ensure methods
 * fill NaviMap's search cache with type names and well-known names that results refer to but the
 * cache lacks. Lookups and fills are synchronized on the class, so they never interleave. Network
 * and parse failures are swallowed, and typeName then falls back to the literal "%n".
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import su.draravex.j2me.NaviMap;

public final class SearchService
{

  private static final String searchUrl = NaviMap.getMidlet().getAppProperty("search-url");

  public static void startSearch(
          String query, ResultListener resultListener, int lon, int lat, int zoom, int width, int height)
  {
    // The SearchThread constructor takes width and height before zoom, unlike this method's
    // parameter order.
    SearchThread thread = new SearchThread(query, lon, lat, width, height, zoom, resultListener);
    thread.start();
  }

  private static synchronized void fetchMissingTypes(SearchResult[] results)
  {
    Vector missingTypeIds = new Vector();
    for(int i = 0; i < results.length; i++)
    {
      // A type id of -1 marks a result with no type. Each uncached id is collected once, even if
      // several results share it.
      if(results[i].typeId != -1)
      {
        Integer typeId = new Integer(results[i].typeId);
        if(NaviMap.getSearchCache().getTypeName(typeId) == null && !missingTypeIds.contains(typeId))
          missingTypeIds.addElement(typeId);
      }
    }
    if(missingTypeIds.size() <= 0)
      return;
    // For ids 5 and 12 this builds searchtypes?s=5,12, with a comma left after the last id.
    StringBuffer request = new StringBuffer("searchtypes?s=");
    for(int i = 0; i < missingTypeIds.size(); i++)
    {
      request.append(((Integer)missingTypeIds.elementAt(i)).toString());
      request.append(',');
    }
    try
    {
      String reply = fetch(request.toString());
      // It keeps the text between the outermost brackets and splits it into records at '['. Each
      // record is cut at its last ']' and split on commas into an id and a name.
      reply = reply.substring(reply.indexOf('[') + 1, reply.lastIndexOf(']'));
      String records[] = GeoUtils.splitQuoted(reply, 0, '[');
      for(int i = 0; i < records.length; i++)
        if(records[i] != null)
        {
          records[i] = records[i].substring(0, records[i].lastIndexOf(']'));
          String fields[] = GeoUtils.splitQuoted(records[i], 0, ',');
          // Records without a name field are skipped; earlier records stay cached even if a later
          // one throws.
          if(fields[1] != null)
            NaviMap.getSearchCache().setTypeName(Integer.valueOf(fields[0]), fields[1]);
        }
    }
    catch(Exception _ex)
    {
    }
  }

  public static synchronized String typeName(int typeId)
  {
    String localName = NaviMap.getSearchCache().getTypeName(new Integer(typeId));
    if(localName != null)
      return localName;
    else
      return "%n";
  }

  private static synchronized void loadWellKnownNames(SearchResult[] results)
  {
    for(int i = 0; i < results.length; i++)
    {
      // Results with no well-known id, or whose name is already cached, are skipped. The first
      // miss downloads the whole well-known table, stores it and ends the loop. If the download
      // fails, the next uncached result tries again.
      if(results[i].wellKnownId == -1 || NaviMap.getSearchCache().getWellKnownName(new Integer(results[i].wellKnownId)) != null)
        continue;
      try
      {
        Hashtable names = new Hashtable();
        String reply = fetch("wellKnown");
        String records[] = GeoUtils.splitQuoted(reply, 1, '[');
        for(int j = 0; j < records.length; j++)
        {
          if(records[j] == null)
            continue;
          records[j] = records[j].substring(0, records[j].lastIndexOf(']'));
          String fields[] = GeoUtils.splitQuoted(records[j], 0, ',');
          // Field 3 holds the name, and a missing one is stored as an empty string.
          names.put(Integer.valueOf(fields[0]), fields[3] == null ? "" : fields[3]);
        }
        NaviMap.getSearchCache().setWellKnownNames(names);
        break;
      }
      catch(Exception _ex)
      {
      }
    }
  }

  public static synchronized String wellKnownName(int wellKnownId)
  {
    return NaviMap.getSearchCache().getWellKnownName(new Integer(wellKnownId));
  }

  private static String requestText(String requestPath)
  {
    String response = NaviMap.requestJson(searchUrl + requestPath);
    // Every U+2116 character in the reply is swapped for N before any caller parses it.
    response = response.replace('\u2116', 'N');
    return response;
  }

  static String fetch(String request)
  {
    return requestText(request);
  }

  static void ensureTypes(SearchResult[] results)
  {
    fetchMissingTypes(results);
  }

  static void ensureWellKnownNames(SearchResult[] results)
  {
    loadWellKnownNames(results);
  }

}
