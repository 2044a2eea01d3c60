/*
 * Shared static helpers for building maps, spotting credential keys and filling {name}
 * placeholders in paths. It also holds the single configured Gson that SDK classes use to read and
 * write JSON. That Gson is built once, when the class loads, and reused.
 */
package com.brareno.core.internal.util;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Util {

  private static final String[] SECURE_WORDS = { "token", "password", "secret" };

  /**
   * Matches {name} with no nested braces; group 1 is the name.
   */
  private static final Pattern PATH_PARAM = Pattern.compile("\\{([^{}]+)\\}");

  private static final Gson GSON = new GsonBuilder()
      .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
      .setExclusionStrategies(new ExclusionStrategy() {
        @Override
        public boolean shouldSkipField(FieldAttributes f) {
          return f.getAnnotation(JsonExclude.class) != null;
        }

        @Override
        public boolean shouldSkipClass(Class<?> clazz) {
          return false;
        }
      })
      .create();

  public static <K, V> Map<K, V> newMap() {
    return new HashMap<K, V>();
  }

  /**
   * Builds a map from key, value pairs: newMap("a", 1, "b", 2).
   */
  public static Map<String, Object> newMap(Object... keysAndValues) {
    Map<String, Object> map = newMap();
    // Stops before a lone trailing key, so newMap("a", 1, "b") gives {a=1}. A repeated key keeps
    // its last value.
    for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
      // A key that is not a String throws ClassCastException.
      map.put((String) keysAndValues[i], keysAndValues[i + 1]);
    }
    return map;
  }

  /**
   * True for keys that hold credentials: their name holds token, password or secret, in any case.
   */
  public static boolean isSecureAttribute(String key) {
    // Locale.US keeps the lowercasing the same whatever the device locale.
    String lower = key.toLowerCase(Locale.US);
    for (String word : SECURE_WORDS) {
      // Substring match, so access_token and appSecret both count.
      if (lower.contains(word)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Replaces each {name} in path with the value of param name. With remove, the params used are
   * taken out of the map. A {name} with no param stays as it is.
   */
  public static String applyPathParam(String path, Map<String, String> params, boolean remove) {
    Matcher matcher = PATH_PARAM.matcher(path);
    StringBuffer result = new StringBuffer();
    List<String> used = new ArrayList<String>();
    while (matcher.find()) {
      String value = params.get(matcher.group(1));
      // Records only the params that were actually substituted, so only those can be removed.
      if (value != null) {
        used.add(matcher.group(1));
      }
      // quoteReplacement keeps a $ or \ in a value from being read as a group reference. For
      // example, "/members/{member_id}" with member_id=7 gives "/members/7".
      matcher.appendReplacement(result, Matcher.quoteReplacement(value == null ? matcher.group() : value));
    }
    matcher.appendTail(result);

    if (remove) {
      // Mutates the caller's map.
      params.keySet().removeAll(used);
    }
    return result.toString();
  }

  /**
   * One Gson for the SDK: field names in lower case with underscores, @JsonExclude fields skipped.
   */
  public static Gson getGson() {
    return GSON;
  }
}
