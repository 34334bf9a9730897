/*
 * Keeps and serves autocomplete choices during DWR calls. store puts a picked label at the front
 * of a per-field recent list held in the ServletContext, get reads that list back, and addChoices
 * turns labels into JSON strings through JSON_TRANSFORMER and LABEL_FORMAT. ChoicesQuery parses
 * the raw text that loaders receive, which is either plain query text or a JSON object carrying
 * query, paramNames and paramValues. AbstractChoicesLoader sends the string form of call into the
 * ChoicesQuery form. Outside a DWR call, store does nothing and get returns an empty list.
 */
package cz.drabevex.mvc.context;

import cz.drabevex.mvc.bean.JSONUtil;
import cz.drabevex.mvc.dwr.util.DwrUtil;
import cz.drabevex.mvc.enums.EnumLabel;
import cz.drabevex.mvc.services.BeanService;
import cz.drabevex.mvc.util.CollectionUtils;
import cz.drabevex.mvc.util.collections.ListTransformer;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletContext;

import org.apache.commons.lang3.StringUtils;

public final class AutocompleteValues
{
  /**
   * Recent-choice list with a size cap. Only addFirst applies the cap and the no-duplicate rule;
   * other adding methods such as add do not.
   */
  static class FixedQueue extends LinkedList<EnumLabel>
  {
    private static final long serialVersionUID = 1L;

    /**
     * Largest number of entries kept; store creates queues with 5.
     */
    final int maxSize;
    
    FixedQueue(int sz)
    {
      super();
      this.maxSize = sz;
    }
    
    /** Vlozi hodnotu na zacatek seznamu bez duplicit a udrzuje maximalni velikost. */ 
    @Override
    public void addFirst(EnumLabel o) 
    {
      // Copying into a ChoiceLabel makes remove match by labelValue alone. For example, with
      // [a,b,c,d,e] and a cap of 5, adding c gives [c,a,b,d,e], and adding f then gives
      // [f,c,a,b,d], with e dropped from the tail.
      ChoiceLabel cl = new ChoiceLabel(o);
      remove(cl);
      super.addFirst(cl);
      while (size() > maxSize)
        removeLast();
    }
  }
  
  /**
   * Label copy whose identity is its labelValue. equals and hashCode ignore labelText, so two
   * labels with the same value and different texts count as one entry in FixedQueue.
   */
  public static class ChoiceLabel implements EnumLabel
  {
    private static final long serialVersionUID = 1L;
    
    private String labelValue = "";
    private String labelText = "";
    
    public ChoiceLabel()
    {
      super();
    }

    /**
     * Takes both strings from the source at construction, so later setter calls on the source
     * label do not reach this copy.
     */
    public ChoiceLabel(EnumLabel enumLabel)
    {
      super();
      this.labelValue = enumLabel.getLabelValue();
      this.labelText = enumLabel.getLabelText();
    }

    /**
     * Id pro JSON, vraci hodnotu labelu.
     */
    public String getId()
    {
      return getLabelValue();
    }
    
    /**
     * Ignoruje vstupni hodnotu.
     */
    public void setId(String id)
    {
    }
    
    public String getLabelText()
    {
      // A null set through the setter becomes an empty string on first read, so equals, hashCode
      // and the JSON output never see null; getLabelValue does the same.
      if (labelText == null)
      {
        labelText = "";
      }
      return labelText;
    }

    public void setLabelText(String labelText)
    {
      this.labelText = labelText;
    }

    public String getLabelValue()
    {
      if (labelValue == null)
      {
        labelValue = "";
      }
      return labelValue;
    }

    public void setLabelValue(String labelValue)
    {
      this.labelValue = labelValue;
    }
    
    @Override
    public boolean equals(Object o)
    {
      return (o instanceof ChoiceLabel && ((ChoiceLabel) o).getLabelValue().equals(getLabelValue()));
    }
    
    @Override
    public int hashCode()
    {
      return getLabelValue().hashCode();
    }
  
    public static final String EMPTY = "{}";
  }
  
  /**
   * Renders one label as a JSON object string, and only the text goes through
   * JSONUtil.escapeString. For example, value 7 with text Ann gives {"value":"7","label":"Ann"}.
   */
  final static class ToJsonTransformer implements ListTransformer<EnumLabel, String>
  {
    public String apply(EnumLabel label)
    {
      return String.format(LABEL_FORMAT, label.getLabelValue(), JSONUtil.escapeString(label.getLabelText()));
    }
  }
  
  /** Tato metoda je urcena pro zobrazeni poslednich zvolenych hodnot. */
  public static void store(String fieldId, EnumLabel label)
  {
    // When DwrUtil reports no DWR call, there is no request to reach the ServletContext through,
    // and the choice is not kept.
    if (DwrUtil.inDwrCall())
    {
      ServletContext sc = DwrUtil.getRequest().getServletContext();
      // The queue lives in the ServletContext, so every user of the application shares the same
      // recent list for a fieldId, capped at 5 entries. A changed copy replaces it under a lock, so
      // no choice is lost and a list that get returned never changes.
      synchronized (AutocompleteValues.class)
      {
        FixedQueue values = (FixedQueue) sc.getAttribute(KEY_PREFIX + fieldId); 
        if (values == null)
        {
          values = new FixedQueue(5);
        }
        else
        {
          // LinkedList.clone starts from Object.clone, so the copy is still a FixedQueue with the
          // same maxSize and the cast holds. The list in the attribute is left untouched until
          // setAttribute swaps it.
          values = (FixedQueue) values.clone();
        }
        values.addFirst(label);
        sc.setAttribute(KEY_PREFIX + fieldId, values);
      }
    }
  }
  
  /**
   * Returns the stored queue itself, or null when no attribute exists for fieldId. The empty list
   * is returned only outside a DWR call.
   */
  public static List<EnumLabel> get(String fieldId)
  {
    if (DwrUtil.inDwrCall())
    {
      ServletContext sc = DwrUtil.getRequest().getServletContext();
      return (FixedQueue) sc.getAttribute(KEY_PREFIX + fieldId);
    }
    return Collections.emptyList();
  }
  
  /**
   * Appends one JSON string per choice, built by JSON_TRANSFORMER, to the caller's list, so result
   * must be modifiable.
   */
  public static void addChoices(List<String> result, List<? extends EnumLabel> choices)
  {
    result.addAll(CollectionUtils.newList(choices, JSON_TRANSFORMER));
  }
  
  /**
   * Throwing here stops instantiation even through reflection.
   */
  private AutocompleteValues()
  {
    // No instances
    throw new AssertionError();
  }
  
  final static ToJsonTransformer JSON_TRANSFORMER = new ToJsonTransformer();
  
  final static String LABEL_FORMAT = "{\"value\":\"%s\",\"label\":\"%s\"}";
  
  /**
   * The attribute name is this prefix plus fieldId, for example CHOICES_city. store and get must
   * build it the same way.
   */
  static final String KEY_PREFIX = "CHOICES_";
  
  public static interface ChoicesLoader
  {
    public abstract List<? extends EnumLabel> call(String query);
    public abstract List<? extends EnumLabel> call(ChoicesQuery query);
  }
  
  public static abstract class AbstractChoicesLoader implements ChoicesLoader
  {
    /**
     * Wraps the raw text in a ChoicesQuery, so subclasses implement only the ChoicesQuery form and
     * get JSON requests parsed for them.
     */
    public List<? extends EnumLabel> call(String query)
    {
      return call(new ChoicesQuery(query));
    }
    
    public abstract List<? extends EnumLabel> call(ChoicesQuery query);    
  }
  
  /**
   * Gives loaders a BeanService to query, fixed at construction.
   */
  public static abstract class ServiceChoicesLoader<BS extends BeanService<?, ?>> extends AbstractChoicesLoader
  {
    protected final BS service;
    
    protected ServiceChoicesLoader(BS svc)
    {
      service = svc;
    }
  }
  
  public static class ChoicesQuery
  {
    public final String query;
    public final Map<String, String> parameters;
    
    /**
     * req must not be null. Text wrapped in braces is read as JSON, and the query comes from its
     * query property; any other text is the query itself. Both paths trim, and a missing query
     * becomes an empty string.
     */
    public ChoicesQuery(String req)
    {
      super();
      if (req.startsWith("{") && req.endsWith("}"))
      {
        Map<String, String> reqAttrs = JSONUtil.jsonToPropertyMap(req);
        query = StringUtils.trimToEmpty(reqAttrs.get("query"));
        parameters = createParameters(reqAttrs);
      }
      else
      {
        query = StringUtils.trimToEmpty(req);
        parameters = Collections.emptyMap();  
      }
    }
    
    private Map<String, String> createParameters(Map<String, String> reqAttrs)
    {
      String paramNames = reqAttrs.get("paramNames");
      String paramValues = reqAttrs.get("paramValues");
      // Both lists are required; if either is missing, the result is an empty, unmodifiable map.
      if (paramNames != null && paramValues != null)
      {
        Map<String, String> params = CollectionUtils.newMap();
        String[] pNames = StringUtils.split(paramNames, ',');
        String[] pValues = StringUtils.split(paramValues, ',');
        // Names and values pair by position up to the shorter list. StringUtils.split drops empty
        // tokens, so a,,b gives two names. For example, paramNames "a, b,c" with paramValues "1,2"
        // gives {a=1, b=2}.
        for (int i = 0; i < pNames.length && i < pValues.length; i++)
          params.put(StringUtils.trim(pNames[i]), StringUtils.trim(pValues[i]));
        return params;
      }
      return Collections.emptyMap();
    }
    
    public boolean hasQuery()
    {
      // query is never null because both constructor paths use trimToEmpty.
      return !query.isEmpty();
    }

    public String getQuery()
    {
      return query;
    }

    public Map<String, String> getParameters()
    {
      return parameters;
    }
  }
}
