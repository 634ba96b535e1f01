package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import su.draravex.j2me.NaviMap;

public final class SearchService
{

  private static final String searchUrl = NaviMap.getMidlet().getAppProperty("search-url");

  public static void startSearch(
          String query, ResultListener resultListener, int centerLat, int centerLon, int mapScale, int distance, int searchMode)
  {
    SearchThread thread = new SearchThread(query, centerLat, centerLon, distance, searchMode, mapScale, resultListener);
    thread.start();
  }

  private static synchronized void fetchMissingTypes(RangeList[] typeRanges)
  {
    Vector missingTypeIds = new Vector();
    for(int i = 0; i < typeRanges.length; i++)
    {
      if(typeRanges[i].templateId != -1)
      {
        Integer typeId = new Integer(typeRanges[i].templateId);
        if(NaviMap.getSearchCache().getTitle(typeId) == null && !missingTypeIds.contains(typeId))
          missingTypeIds.addElement(typeId);
      }
    }
    if(missingTypeIds.size() <= 0)
      return;
    StringBuffer request = new StringBuffer("searchtypes?s=");
    for(int i = 0; i < missingTypeIds.size(); i++)
    {
      request.append(((Integer)missingTypeIds.elementAt(i)).toString());
      request.append(',');
    }
    try
    {
      String reply = fetch(request.toString());
      reply = reply.substring(reply.indexOf('[') + 1, reply.lastIndexOf(']'));
      String records[] = GeoUtils.splitQuoted(reply, 0, '[');
      for(int i = 0; i < records.length; i++)
        if(records[i] != null)
        {
          records[i] = records[i].substring(0, records[i].lastIndexOf(']'));
          String fields[] = GeoUtils.splitQuoted(records[i], 0, ',');
          if(fields[1] != null)
            NaviMap.getSearchCache().setTitle(Integer.valueOf(fields[0]), fields[1]);
        }
    }
    catch(Exception _ex)
    {
    }
  }

  public static synchronized String nameForType(int typeId)
  {
    String localName = NaviMap.getSearchCache().getTitle(new Integer(typeId));
    if(localName != null)
      return localName;
    else
      return "%n";
  }

  private static synchronized void loadWellKnownTypes(RangeList[] typeRanges)
  {
    for(int i = 0; i < typeRanges.length; i++)
    {
      if(typeRanges[i].titleId == -1 || NaviMap.getSearchCache().getDescription(new Integer(typeRanges[i].titleId)) != null)
        continue;
      try
      {
        Hashtable iconToLocalTypeMap = new Hashtable();
        String reply = fetch("wellKnown");
        String records[] = GeoUtils.splitQuoted(reply, 1, '[');
        for(int j = 0; j < records.length; j++)
        {
          if(records[j] == null)
            continue;
          records[j] = records[j].substring(0, records[j].lastIndexOf(']'));
          String fields[] = GeoUtils.splitQuoted(records[j], 0, ',');
          iconToLocalTypeMap.put(Integer.valueOf(fields[0]), fields[3] == null ? "" : fields[3]);
        }
        NaviMap.getSearchCache().setDescriptions(iconToLocalTypeMap);
        break;
      }
      catch(Exception _ex)
      {
      }
    }
  }

  public static synchronized String cachedName(int typeId)
  {
    return NaviMap.getSearchCache().getDescription(new Integer(typeId));
  }

  private static String requestText(String requestPath)
  {
    String response = NaviMap.requestJson(searchUrl + requestPath);
    response = response.replace('\u2116', 'N');
    return response;
  }

  static String fetch(String request)
  {
    return requestText(request);
  }

  static void ensureTypes(RangeList[] typeRanges)
  {
    fetchMissingTypes(typeRanges);
  }

  static void ensureWellKnown(RangeList[] typeRanges)
  {
    loadWellKnownTypes(typeRanges);
  }

}
