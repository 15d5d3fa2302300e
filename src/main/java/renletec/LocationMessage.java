/*
 * Parses the XML body of a chat message whose root element is osami into one of two shapes. An
 * answer fills result, code and text. An event fills a rule id, a list of Pair entries built from
 * pair elements, and a localization name, coordinate and date. The contract is the same as the
 * other parser: call parseMessage, check its boolean, then read either getErrorCode or the getters
 * for the type reported by getMessageTypeCode. No field is reset at the start of a parse.
 */
package renletec;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.jivesoftware.smack.packet.Message;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class LocationMessage {

    /**
     * Values stored in messageTypeCode; type "ans" maps to ANSWER_MESSAGE and "eve" to
     * EVENT_MESSAGE.
     */
    public static final int ANSWER_MESSAGE = 1;
    public static final int EVENT_MESSAGE = 2;

    /**
     * Values stored in errorCode; they overlap numerically with the type codes above.
     */
    public static final int NOT_XML_FORMAT = 1;
    public static final int NOT_LOCATION_MESSAGE = 2;
    public static final int NO_SUCH_MESSAGE_TYPE = 3;
    public static final int MISSING_USER_ID = 4;

    private int messageTypeCode;
    private int errorCode = 0;

    private String result;
    private String code;
    private String text;

    private String ruleId;
    /**
     * Stays null until an event with at least one pair is parsed. Callers must check for null
     * before iterating.
     */
    private Vector<Pair> vPairs = null;

    private String locName;
    private String locCoor;
    private String locDate;

    public LocationMessage() {
    }

    public boolean parseMessage(Message mensaje) {

        try {

            String body = mensaje.getBody();

            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            // no se resuelven entidades ni DTD externos
            dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            // Xerces-specific feature. A parser that rejects it makes setFeature throw
            // ParserConfigurationException, which leads to a false return.
            dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            DocumentBuilder db = dbf.newDocumentBuilder();
            // getBytes() without an argument encodes with the platform default charset, so how
            // non-ASCII text decodes depends on that charset and on the encoding the XML declares.
            Document doc = db.parse(new ByteArrayInputStream(body.getBytes()));
            XPathFactory xpf = XPathFactory.newInstance();
            XPath xpath = xpf.newXPath();

            String mainElement = ((Node) xpath.evaluate("/*", doc, XPathConstants.NODE)).getNodeName();

            if (mainElement.equals("osami")) {
                String messageType = (String) xpath.evaluate("/osami/@type", doc, XPathConstants.STRING);

                if (messageType.equals("ans")) {
                    messageTypeCode = ANSWER_MESSAGE;
                    // Each text() path is read as a string, so a missing element yields "" rather
                    // than null.
                    result = (String) xpath.evaluate("/osami/message/result/text()", doc, XPathConstants.STRING);
                    code = (String) xpath.evaluate("/osami/message/code/text()", doc, XPathConstants.STRING);
                    text = (String) xpath.evaluate("/osami/message/text/text()", doc, XPathConstants.STRING);
                    return true;
                } else if (messageType.equals("eve")) {
                    messageTypeCode = EVENT_MESSAGE;
                    ruleId = (String) xpath.evaluate("/osami/rule/id/text()", doc, XPathConstants.STRING);

                    NodeList pairs = (NodeList) xpath.evaluate("/osami/pairs/pair", doc, XPathConstants.NODESET);
                    // With zero pair elements, vPairs is not replaced. A fresh instance therefore
                    // returns null from getvPairs, not an empty vector.
                    if (pairs.getLength() > 0) {
                        vPairs = new Vector<Pair>();
                        for (int i = 0; i < pairs.getLength(); i++) {
                            Node pair = pairs.item(i);
                            String deviceId = (String) xpath.evaluate("./device/id/text()", pair, XPathConstants.STRING);
                            // The range attribute is passed as raw text; Pair turns it into a
                            // boolean.
                            String deviceInRange = (String) xpath.evaluate("./device/@range", pair, XPathConstants.STRING);
                            String userId = (String) xpath.evaluate("./user/name/text()", pair, XPathConstants.STRING);
                            // The getter returns the vPairs field itself, so this appends to the
                            // vector created just above.
                            getvPairs().add(new Pair(deviceId, deviceInRange, userId));
                        }
                    }

                    // Localization is read for every event, whether or not it had pairs.
                    locName = (String) xpath.evaluate("/osami/localization/name/text()", doc, XPathConstants.STRING);
                    locCoor = (String) xpath.evaluate("/osami/localization/coor/text()", doc, XPathConstants.STRING);
                    locDate = (String) xpath.evaluate("/osami/localization/date/text()", doc, XPathConstants.STRING);

                    return true;
                } else {
                    errorCode = NO_SUCH_MESSAGE_TYPE;
                    return false;
                }
            } else {
                errorCode = NOT_LOCATION_MESSAGE;
                return false;
            }
        } catch (XPathExpressionException ex) {
            // Only the SAXException handler records an error code; the other exceptions just print
            // their trace.
            ex.printStackTrace();
        } catch (SAXException ex) {
            errorCode = NOT_XML_FORMAT;
            ex.printStackTrace();
        } catch (IOException ex) {
            ex.printStackTrace();
        } catch (ParserConfigurationException ex) {
            ex.printStackTrace();
        }
        // Reached only after one of the exceptions above has been caught.
        return false;
    }

    public int getMessageTypeCode() {
        return messageTypeCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getResult() {
        return result;
    }

    public String getCode() {
        return code;
    }

    public String getText() {
        return text;
    }

    public String getRuleId() {
        return ruleId;
    }

    public Vector<Pair> getvPairs() {
        return vPairs;
    }

    public String getLocName() {
        return locName;
    }

    public String getLocCoor() {
        return locCoor;
    }

    public String getLocDate() {
        return locDate;
    }
}
