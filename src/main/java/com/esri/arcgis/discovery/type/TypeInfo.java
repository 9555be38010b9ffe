package com.esri.arcgis.discovery.type;

import com.esri.arcgis.discovery.json.JSONObject;
import com.esri.arcgis.discovery.util.Args;
import com.esri.arcgis.discovery.util.XMLUtil;

import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * An abstract base class for a type definition that can be read from XML and
 * written to XML or JSON.
 */
public abstract class TypeInfo {

    public static final String TAG_NAME               = "";
    public static final String TAG_DESCRIPTION        = "";
    public static final String TAG_DISPLAYNAME        = "";
    public static final String TAG_CLSID              = "";
    public static final String TAG_PROGID             = "";
    public static final String TAG_CFG_FACTORY_CLSID  = "";
    public static final String TAG_OBJ_FACTORY_CLSID  = "";
    public static final String TAG_PRIVATE            = "";
    public static final String TAG_INFO               = "";
    public static final String TAG_PROPERTIES         = "";
    public static final String TAG_OBJ_PROPERTIES     = "";
    public static final String TAG_RESOURCES          = "";
    public static final String TAG_ALL_WEB_CAPABILITES= "";
    public static final String TAG_ALLOWED_UPLOAD_FILE_TYPES = "";
    public static final String TAG_MAX_UPLOAD_FILE_SIZE      = "";
    public static final String ATTR_FILE              = "";

    /// The top-level tag name used when writing this object as XML.
    private String rootTagName = null;
    private String name = null;
    private String description = null;
    private String displayName = null;
    private String typeCLSID = null;
    private String configFactoryCLSID = null;
    private String objectFactoryCLSID = null;
    private boolean isPrivate = false;
    private long maxUploadFileSize = -1; // -1 means not specified.
    private String allowedUploadFileTypes = null;

    private Map<String, String> infoProperties = new HashMap<String, String>();
    private Map<String, String> typeProperties = new HashMap<String, String>();
    private Map<String, String> resourceProperties = new HashMap<String, String>();
    private Map<String, PropertyInfo> objectProperties = new HashMap<String, PropertyInfo>();

    // Encoded tag names and messages, decoded once when the class is loaded.
    private static final String[] STRINGS;

    static {
        String[] encoded = {
            "", "", "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "", "", ""
        };
        STRINGS = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            STRINGS[index] = decode(encoded[index]);
        }
    }

    /**
     * Decodes a string by XOR-ing each character with a key that repeats
     * every five characters.
     */
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 27;
                    break;
                case 1:
                    key = 75;
                    break;
                case 2:
                    key = 124;
                    break;
                case 3:
                    key = 44;
                    break;
                default:
                    key = 61;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * Creates a new instance of this object with a given root tag name.
     *
     * @param rootTagName The name of the top-level tag.
     */
    protected TypeInfo(String rootTagName) {
        Args.checkForNull(rootTagName);
        this.rootTagName = rootTagName;
    }

    /**
     * Creates a new instance of this object with a given root tag name and an
     * XML element from which to extract values.
     *
     * @param rootTagName The name of the top-level tag.
     * @param doc An XML element from which to extract values.
     *
     * @throws Exception If the element contains no name.
     */
    protected TypeInfo(String rootTagName, Element doc) throws Exception {
        this(rootTagName);
        Args.checkForNull(doc);

        NodeList children = doc.getChildNodes();
        Node childNode;
        Element child;

        for (int i = 0; i < children.getLength(); i++) {
            childNode = children.item(i);
            if (childNode.getNodeType() == Node.ELEMENT_NODE) {
                child = (Element) childNode;

                if (child.getTagName().equalsIgnoreCase(STRINGS[22])) {
                    name = child.getTextContent();
                } else if (child.getTagName().equalsIgnoreCase(STRINGS[20])) {
                    displayName = child.getTextContent();
                } else if (child.getTagName().equalsIgnoreCase(STRINGS[18])) {
                    typeCLSID = child.getTextContent();
                } else if (child.getTagName().equalsIgnoreCase(STRINGS[21])) {
                    description = child.getTextContent();
                } else if (child.getTagName().equalsIgnoreCase(STRINGS[17])) {
                    typeCLSID = child.getTextContent();
                } else if (child.getTagName().equalsIgnoreCase(STRINGS[11])) {
                    configFactoryCLSID = child.getTextContent();
                } else if (child.getTagName().equalsIgnoreCase(STRINGS[14])) {
                    objectFactoryCLSID = child.getTextContent();
                } else if (child.getTagName().equalsIgnoreCase(STRINGS[13])) {
                    allowedUploadFileTypes = child.getTextContent();
                } else if (child.getTagName().equalsIgnoreCase(STRINGS[24])) {
                    maxUploadFileSize = Long.parseLong(child.getTextContent());
                } else if (child.getTagName().equalsIgnoreCase(STRINGS[12])) {
                    this.infoProperties = XMLUtil.extractProperties(child.getChildNodes());
                } else if (child.getTagName().equalsIgnoreCase(STRINGS[19])) {
                    this.typeProperties = XMLUtil.extractProperties(child.getChildNodes());
                } else if (child.getTagName().equalsIgnoreCase(STRINGS[16])) {
                    this.resourceProperties = XMLUtil.extractProperties(child.getChildNodes());
                } else if (child.getTagName().equalsIgnoreCase(STRINGS[23])) {
                    isPrivate = Boolean.parseBoolean(child.getTextContent());
                }
            }
        }

        if (name == null) {
            throw new Exception(STRINGS[15]);
        }
    }

    /**
     * Looks up the given property by name in the resource properties hash map
     * and returns the value.
     *
     * @param name The property name.
     *
     * @return The property value.
     */
    public String getResourceProperty(String name) {
        return this.resourceProperties.get(name);
    }

    /**
     * Sets the value of the given property specified by name.
     *
     * @param name The property name.
     * @param value The value to assign to the property.
     */
    public void setResourceProperty(String name, String value) {
        this.resourceProperties.put(name, value);
    }

    /**
     * Gets a copy of the resource properties hash map.
     *
     * @return The resource properties.
     */
    public Map<String, String> getAllResourceProperties() {
        return new HashMap<String, String>(this.resourceProperties);
    }

    /**
     * Looks up the given property by name in the information properties hash map
     * and returns the value.
     *
     * @param name The property name.
     *
     * @return The property value.
     */
    public String getInfoProperty(String name) {
        return this.infoProperties.get(name);
    }

    /**
     * Sets the value of the given property specified by name.
     *
     * @param name The property name.
     * @param value The value to assign to the property.
     */
    public void setInfoProperty(String name, String value) {
        this.infoProperties.put(name, value);
    }

    /**
     * Gets a copy of the information properties hash map.
     *
     * @return The information properties.
     */
    public Map<String, String> getAllInfoProperties() {
        return new HashMap<String, String>(this.infoProperties);
    }

    /**
     * Sets the value of the given property specified by name.
     *
     * @param name The property name.
     * @param value The value to assign to the property.
     */
    public void setTypeProperty(String name, String value) {
        this.typeProperties.put(name, value);
    }

    /**
     * Looks up the given property by name in the type properties hash map
     * and returns the value.
     *
     * @param name The property name.
     *
     * @return The property value.
     */
    public String getTypeProperty(String name) {
        return this.typeProperties.get(name);
    }

    /**
     * Gets a copy of the type properties hash map.
     *
     * @return The type properties.
     */
    public Map<String, String> getAllTypeProperties() {
        return new HashMap<String, String>(this.typeProperties);
    }

    /**
     * Sets the object property specified by name.
     *
     * @param name The property name.
     * @param property The property info to assign.
     */
    public void setObjectProperty(String name, PropertyInfo property) {
        this.objectProperties.put(name, property);
    }

    /**
     * Gets the object property specified by name.
     *
     * @param name The property name.
     *
     * @return The property info.
     */
    public PropertyInfo getObjectProperty(String name) {
        return this.objectProperties.get(name);
    }

    public Map<String, PropertyInfo> getAllObjectProperties() {
        return new HashMap<String, PropertyInfo>(this.objectProperties);
    }

    /**
     * Gets the root tag name.
     *
     * @return The root tag name.
     */
    public String getRootTagName() {
        return rootTagName;
    }

    /**
     * Gets the maximum file upload size.
     *
     * @return The maximum file upload size.
     */
    public long getMaxUploadFileSize() {
        return maxUploadFileSize;
    }

    /**
     * Sets the maximum file upload size.
     *
     * @param maxUploadFileSize The maximum file upload size.
     */
    public void setMaxUploadFileSize(long maxUploadFileSize) {
        this.maxUploadFileSize = maxUploadFileSize;
    }

    public String getAllowedUploadFileTypes() {
        return allowedUploadFileTypes;
    }

    public void setAllowedUploadFileTypes(String allowedUploadFileTypes) {
        this.allowedUploadFileTypes = allowedUploadFileTypes;
    }

    /**
     * Gets the name.
     *
     * @return The name.
     */
    public String getName() {
        return name;
    }

    /**
     * Sets the name.
     *
     * @param name The name.
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Gets the description.
     *
     * @return The description.
     */
    public String getDescription() {
        return description;
    }

    /**
     * Sets the description.
     *
     * @param description The description.
     */
    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Gets the display name.
     *
     * @return The display name.
     */
    public String getDisplayName() {
        return displayName;
    }

    /**
     * Sets the display name.
     *
     * @param displayName The display name.
     */
    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    /**
     * Gets the type CLSID.
     *
     * @return The type CLSID.
     */
    public String getTypeCLSID() {
        if ((objectFactoryCLSID != null) && (!objectFactoryCLSID.isEmpty())) {
            return objectFactoryCLSID + '*';
        }
        return this.typeCLSID;
    }

    /**
     * Sets the type CLSID.
     *
     * @param typeCLSID The type CLSID.
     */
    public void setTypeCLSID(String typeCLSID) {
        this.typeCLSID = typeCLSID;
    }

    /**
     * Gets the configuration factory CLSID.
     *
     * @return The configuration factory CLSID.
     */
    public String getConfigFactoryCLSID() {
        return configFactoryCLSID;
    }

    /**
     * Sets the configuration factory CLSID.
     *
     * @param cfCLSID The configuration factory CLSID.
     */
    public void setConfigFactoryCLSID(String cfCLSID) {
        this.configFactoryCLSID = cfCLSID;
    }

    /**
     * Gets the object factory CLSID.
     *
     * @return The object factory CLSID.
     */
    public String getObjectFactoryCLSID() {
        return objectFactoryCLSID;
    }

    /**
     * Sets the object factory CLSID.
     *
     * @param ofCLSID The object factory CLSID.
     */
    public void setObjectFactoryCLSID(String ofCLSID) {
        this.objectFactoryCLSID = ofCLSID;
    }

    /**
     * Gets whether this object is private or not.
     *
     * @return <code>true</code> if private but <code>false</code> otherwise.
     */
    public boolean isPrivate() {
        return isPrivate;
    }

    /**
     * Sets the object private flag.
     *
     * @param isPrivate <code>true</code> for private.
     */
    public void setPrivate(boolean isPrivate) {
        this.isPrivate = isPrivate;
    }

    /**
     * Returns this object as a JSON object.
     *
     * @return This object as a JSON object.
     */
    public JSONObject toJSON() {
        JSONObject json = new JSONObject();
        json.put(STRINGS[2], getName());
        json.put(STRINGS[5], getDisplayName());
        json.put(STRINGS[4], getTypeCLSID());
        json.put(STRINGS[0], getDescription());

        String cfCLSID = getConfigFactoryCLSID();
        if (cfCLSID != null) json.put(STRINGS[8], cfCLSID);

        json.putOpt(STRINGS[1], getMaxUploadFileSize());
        json.putOpt(STRINGS[9], getAllowedUploadFileTypes());

        String ofCLSID = getObjectFactoryCLSID();
        if (ofCLSID != null) {
            json.put(STRINGS[7], ofCLSID);
        }

        Map<String, String> typeProps = getAllTypeProperties();
        json.put(STRINGS[3], new JSONObject(typeProps));

        Map<String, String> infoProps = getAllInfoProperties();
        json.put(STRINGS[10], new JSONObject(infoProps));

        Map<String, String> resourcesProps = getAllResourceProperties();
        json.put(STRINGS[6], new JSONObject(resourcesProps));

        return json;
    }

    /**
     * Returns this object as an XML element.
     *
     * @param doc Represents an XML document.
     *
     * @return An XML element representing this object.
     *
     * @throws Exception If an element cannot be created.
     */
    public Element toXMLElement(Document doc) throws Exception {
        Element root = doc.createElement(rootTagName);
        XMLUtil.createChildElement(root, STRINGS[30], getName());
        XMLUtil.createChildElement(root, STRINGS[29], getDisplayName());
        XMLUtil.createChildElement(root, STRINGS[31], getTypeCLSID());
        XMLUtil.createChildElement(root, STRINGS[26], getDescription());
        XMLUtil.createChildElement(root, STRINGS[28], String.valueOf(getMaxUploadFileSize()));
        XMLUtil.createChildElement(root, STRINGS[32], getAllowedUploadFileTypes());

        String cfCLSID = getConfigFactoryCLSID();
        if (cfCLSID != null) {
            XMLUtil.createChildElement(root, STRINGS[33], cfCLSID);
        }

        String ofCLSID = getObjectFactoryCLSID();
        if (ofCLSID != null) {
            XMLUtil.createChildElement(root, STRINGS[27], ofCLSID);
        }

        Element props = XMLUtil.createChildElement(root, STRINGS[25], null);
        Map<String, String> typeProps = getAllTypeProperties();
        for (Map.Entry<String, String> entry : typeProps.entrySet()) {
            XMLUtil.createChildElement(props, entry.getKey(), entry.getValue());
        }

        Element infoprops = XMLUtil.createChildElement(root, STRINGS[34], null);
        Map<String, String> infoProps = getAllInfoProperties();
        for (Map.Entry<String, String> entry : infoProps.entrySet()) {
            XMLUtil.createChildElement(infoprops, entry.getKey(), entry.getValue());
        }

        Element resources = XMLUtil.createChildElement(root, STRINGS[35], null);
        Map<String, String> resourcesProps = getAllResourceProperties();
        for (Map.Entry<String, String> entry : resourcesProps.entrySet()) {
            XMLUtil.createChildElement(resources, entry.getKey(), entry.getValue());
        }

        return root;
    }
    
}
