/*
 * Decides whether a LogMessage matches a log query. The class is itself a JSON object holding the
 * query, and each criterion (codes, users, machines, service and component names, admin
 * components) is read from it into a cached sorted set the first time it is asked for.
 * doesMessagePass applies the source, code and user tests in turn and stops at the first that
 * fails. A static initializer fills the key table and the list of accepted admin components before
 * any instance is built. The constructor parses codes at once, so a range whose end is below its
 * start throws during construction rather than later.
 */
package com.esri.arcgis.discovery.logging.query;

import com.esri.arcgis.discovery.CommonLogCode;
import com.esri.arcgis.discovery.json.JSONArray;
import com.esri.arcgis.discovery.json.JSONObject;
import com.esri.arcgis.discovery.logging.impl.LogMessage;
import com.esri.arcgis.discovery.util.ServiceNameBuilder;
import com.esri.arcgis.portal.util.StringUtil;

import java.util.Set;
import java.util.TreeSet;

public class LogQueryFilter extends JSONObject {

  private static final String SOURCE_KEY;
  private static final String MACHINE_KEY;
  private static final String SERVICE_KEY;
  private static final String ADMIN_KEY;

  public static final String CODES_KEY = "";
  public static final String PIDS_KEY = "";
  public static final String USERS_KEY = "";

  /**
   * Lazily filled caches: null means not yet parsed. Once set, a cache is never rebuilt, so edits
   * made to the JSON after first access are not seen.
   */
  private Set<String> machineNames;
  private Set<String> componentNames;
  private Set<String> serviceNames;
  private Set<String> adminComponents;
  private Set<String> userNames;
  private Set<Integer> codes;
  private Set<Integer> pids;

  /**
   * Upper-cased admin component names joined into one string. Lookups use String.contains, so this
   * is a substring test, not an exact-name test.
   */
  public static final String VALID_ADMIN_COMPONENTS;

  /**
   * Key and name table, filled once by the static initializer. Methods refer to its entries by
   * index.
   */
  private static final String[] strings;

  public LogQueryFilter(String query) {
    // A null query falls back to a fixed default text from the key table. getCodes then runs at
    // once so code-range errors surface here.
    super(query != null ? query : strings[1]);
    getCodes();
  }

  /**
   * A message passes only when the source, code and user tests all accept it, checked in that
   * order.
   */
  public boolean doesMessagePass(LogMessage message) {
    String source = message.getSource();
    if (!passesSource(source)) {
      return false;
    }
    long code = message.getCode();
    if (!passesCode(code)) {
      return false;
    }
    if (!passesUser(message.getUser())) {
      return false;
    }
    return true;
  }

  private boolean passesCode(long code) {
    Set<Integer> codeSet = getCodes();
    // An empty code set means no restriction. Otherwise the long code is narrowed to int before
    // lookup, so only its low 32 bits count.
    if (!codeSet.isEmpty()) {
      if (!codeSet.contains((int) code)) {
        return false; // code doesn't match
      }
    }
    return true;
  }

  private boolean passesPid(String processName) {
    if (pids == null) {
      pids = parseIntSet(strings[0]);
    }
    if (pids.isEmpty()) {
      return true;
    }

    try {
      int pid = Integer.parseInt(processName);
      return pids.contains(pid);
    } catch (NumberFormatException ex) {
      return false;
    }
  }

  /**
   * An absent or empty user list accepts every user. Otherwise the name must equal an entry
   * exactly, case included. A null user makes the sorted set's lookup throw, which the catch turns
   * into a rejection.
   */
  private boolean passesUser(String user) {
    if (userNames == null) {
      userNames = parseStringSet(strings[19]);
    }
    if (userNames.isEmpty()) {
      return true;
    }
    try {
      return userNames.contains(user);
    } catch (Exception ex) {
      return false;
    }
  }

  private boolean passesServiceName(String serviceName) {
    boolean hasComponent = getComponentNames().contains(strings[15]);
    if (!hasComponent) {
      return false;
    }

    if (!getServiceNames().isEmpty()) {
      if (!getServiceNames().contains(serviceName)) {
        // Requested FQ service name may not match a fully qualified service name; so we compare the
        // service name and folder name separately
        String[] requestArr = ServiceNameBuilder.splitClassicFQServiceName(serviceName);
        boolean match = false;
        for (String filter : getServiceNames()) {
          String[] arr = ServiceNameBuilder.splitClassicFQServiceName(filter);
          boolean folder = (arr[0] == null && requestArr[0] == null) || arr[0].equalsIgnoreCase(requestArr[0]);
          boolean service = (arr[1] == null && requestArr[1] == null) || arr[1].equalsIgnoreCase(requestArr[1]);
          if (folder && service) {
            match = true;
            break;
          }
        }
        if(!match) {
          return false;
        }
      }
    } else if (VALID_ADMIN_COMPONENTS.contains(StringUtil.normalize(serviceName, StringUtil.UPPER))) {
      return false;
    }
    return true;
  }

  /**
   * The message is rejected outright unless getComponentNames holds a particular table entry. Next
   * the upper-cased source must be one of the requested admin components, or, when none were
   * requested, appear within VALID_ADMIN_COMPONENTS.
   */
  private boolean passesSource(String source) {
    boolean hasComponent = getComponentNames().contains(strings[2]);
    if (!hasComponent) {
      return false;
    }
    if (!getAdminComponents().isEmpty()) {
      return getAdminComponents().contains(StringUtil.normalize(source, StringUtil.UPPER));
    } else {
      return VALID_ADMIN_COMPONENTS.contains(StringUtil.normalize(source, StringUtil.UPPER));
    }
  }

  public Set<String> getMachineNames() {
    if (machineNames == null) {
      machineNames = parseStringSet(strings[4]);
    }
    return machineNames;
  }

  /**
   * @return the set of codes a LogMessage's code must be in; an empty set lets every code pass
   */
  public Set<Integer> getCodes() {
    // Array items that optInt reads as something other than -1 are added directly. Any other item,
    // including a literal -1, goes down the range path instead. If the array yields no codes, a
    // single range string under a second key is tried. For example, an array holding 100 and a
    // two-part range from 200 to 202 gives {100, 200, 201, 202}.
    if (codes == null) {
      codes = new TreeSet<Integer>();
      JSONArray codesArr = optJSONArray(strings[16]);
      if (codesArr != null) {
        for (int i = 0; i < codesArr.length(); i++) {
          int value = codesArr.optInt(i, -1);
          if (value != -1) {
            codes.add(value);
          } else {
            addCodeRange(codesArr.optString(i), codes);
          }
        }
      }
      if (codes.isEmpty()) {
        addCodeRange(optString(strings[17]), codes);
      }

    }
    return codes;
  }

  /**
   * Only text that splits into exactly two parts is used, and both parts must parse as integers,
   * or the range is silently dropped. Bounds are inclusive, so 10 and 12 add 10, 11 and 12. An end
   * below the start throws a RuntimeException, which the NumberFormatException handler does not
   * catch.
   */
  private void addCodeRange(String range, Set<Integer> target) {
    if (range == null) {
      return;
    }
    String[] bounds = range.split("");
    if (bounds.length == 2) {
      try {
        int start = Integer.valueOf(bounds[0]);
        int end = Integer.valueOf(bounds[1]);
        if (end < start) {
          throw new RuntimeException(CommonLogCode.RANGE_INVAILD.params(strings[5]).message());
        }
        for (int i = start; i <= end; i++) {
          target.add(i);
        }
      } catch (NumberFormatException e) {
        // eat it
      }
    }
  }

  /**
   * @return the set of service names in the filter
   */
  public Set<String> getServiceNames() {
    if (serviceNames == null) {
      serviceNames = parseStringSet(strings[18]);
    }
    return serviceNames;
  }

  /**
   * @return the set of component names selected by the filter
   */
  public Set<String> getComponentNames() {
    // Built from which keys are present in the query, not from their values: a non-null opt counts
    // as present. When neither of two keys is present, two default entries are added. When a
    // further key is present, one more entry and every name from getServiceNames are added, so the
    // set can mix component entries with service names.
    if (componentNames == null) {
      componentNames = new TreeSet<String>();
      if (opt(strings[13]) != null) {
        componentNames.add(strings[6]);
      }
      if (opt(strings[14]) != null) {
        componentNames.add(strings[12]);
      } else if (opt(strings[9]) == null) {
        componentNames.add(strings[8]);
        componentNames.add(strings[11]);
      }
      if (opt(strings[10]) != null) {
        Set<String> servicesNames = getServiceNames();
        componentNames.add(strings[7]);
        componentNames.addAll(servicesNames);
      }
    }
    return componentNames;
  }

  public Set<String> getAdminComponents() {
    // Requested names are upper-cased and kept only if found in VALID_ADMIN_COMPONENTS, so unknown
    // names are dropped. If every name is dropped, the set is empty and passesSource falls back to
    // the full list.
    if (adminComponents == null) {
      adminComponents = new TreeSet<String>();
      Set<String> potentialAdminComponents = parseStringSet(strings[3]);
      for (String admin : potentialAdminComponents) {
        if (VALID_ADMIN_COMPONENTS.contains(StringUtil.normalize(admin, StringUtil.UPPER))) {
          adminComponents.add(StringUtil.normalize(admin, StringUtil.UPPER));
        }
      }
    }
    return adminComponents;
  }

  private Set<Integer> parseIntSet(String key) {
    JSONArray jsonArray = optJSONArray(key);
    Set<Integer> result = new TreeSet<Integer>();
    if (jsonArray == null) {
      return result;
    }
    for (int i = 0; i < jsonArray.length(); i++) {
      int value = jsonArray.optInt(i, -1);
      if (value != -1) {
        result.add(value);
      }
    }
    return result;
  }

  /**
   * A key that optJSONArray cannot return as an array yields an empty set, which callers treat as
   * no restriction. Entries are stored as optString returns them, sorted and de-duplicated.
   */
  private Set<String> parseStringSet(String key) {
    JSONArray jsonArray = optJSONArray(key);
    Set<String> result = new TreeSet<String>();
    if (jsonArray == null) {
      return result;
    }
    for (int i = 0; i < jsonArray.length(); i++) {
      result.add(jsonArray.optString(i));
    }
    return result;
  }

  static {
    // Runs once when the class loads, so every key and VALID_ADMIN_COMPONENTS are set before any
    // constructor reads the table.
    SERVICE_KEY = decode("");
    MACHINE_KEY = decode("");
    ADMIN_KEY = decode("");
    SOURCE_KEY = decode("");

    String[] values = new String[20];
    values[0] = decode("");
    values[1] = decode("");
    values[2] = decode("");
    values[3] = decode("");
    values[4] = decode("");
    values[5] = decode("");
    values[6] = decode("");
    values[7] = decode("");
    values[8] = decode("");
    values[9] = decode("");
    values[10] = decode("");
    values[11] = decode("");
    values[12] = decode("");
    values[13] = decode("");
    values[14] = decode("");
    values[15] = decode("");
    values[16] = decode("");
    values[17] = decode("");
    values[18] = decode("");
    values[19] = decode("");
    strings = values;

    // Each name goes through the same upper-casing normalize call later applied to sources and
    // requested components, so the contains checks compare like with like.
    StringBuilder builder = new StringBuilder();
    builder.append(StringUtil.normalize(decode(""), StringUtil.UPPER)).append("");
    builder.append(StringUtil.normalize(decode(""), StringUtil.UPPER)).append("");
    VALID_ADMIN_COMPONENTS = builder.append(StringUtil.normalize(decode(""), StringUtil.UPPER)).toString();
  }

  /**
   * Decodes an obfuscated string literal by XOR-ing each character with a five-step key cycle.
   */
  private static String decode(String s) {
    // Works on a copy of the characters. The key depends only on the character's position, so
    // applying decode twice gives back the input. The result is interned, so equal decoded texts
    // share one instance.
    char[] chars = s.toCharArray();
    for (int i = 0; i < chars.length; i++) {
      int key;
      switch (i % 5) {
        case 0:
          key = 23;
          break;
        case 1:
          key = 110;
          break;
        case 2:
          key = 111;
          break;
        case 3:
          key = 99;
          break;
        default:
          key = 34;
          break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    return new String(chars).intern();
  }
}
