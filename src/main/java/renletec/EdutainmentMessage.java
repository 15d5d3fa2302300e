/*
 * Parses the XML body of a chat message into an edutainment request and exposes the decoded fields
 * through getters. Call parseMessage first. It returns true on success and sets messageTypeCode;
 * for a start request it also sets userId, courseId, scoId and scoTimestamp. On failure it returns
 * false, and where a rule applies it sets errorCode to one of the four error constants. Nothing is
 * cleared when parseMessage starts, so fields it does not write keep values from an earlier call
 * on the same instance.
 */
package renletec;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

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
import org.xml.sax.SAXException;

/**
 * Clase que separa las distintas partes del Xml de los mensajes dentro
 * del protocolo Edutainment
 * 
 */
public class EdutainmentMessage {

    /**
     * Values stored in messageTypeCode after a successful parse.
     */
    public static final int START_REQUEST = 1;
    public static final int STOP_REQUEST = 2;

    /**
     * Values stored in errorCode. They reuse the numbers 1 and 2 of the type codes, so a number
     * only means something next to the getter it came from.
     */
    public static final int NOT_XML_FORMAT = 1;
    public static final int NOT_EDUTAINMENT_MESSAGE = 2;
    public static final int NO_SUCH_MESSAGE_TYPE = 3;
    public static final int MISSING_USER_ID = 4;

    private int messageTypeCode;
    /**
     * 0 means no error has been recorded. It is never set back to 0, so an error stays visible
     * after a later successful parse.
     */
    private int errorCode = 0;
    private String userId;
    private String courseId;
    private String scoId;
    /**
     * Parsed from the sco element's timestamp attribute. It is 0 when the message has no course or
     * no sco.
     */
    private float scoTimestamp;

    public EdutainmentMessage() {
    }

    public boolean parseMessage(Message mensaje) {
        try {
            String body = mensaje.getBody();
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            // no se resuelven entidades ni DTD externos
            dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            // This feature name is specific to the Xerces parser. On a parser that rejects it,
            // setFeature throws ParserConfigurationException, which the catch below turns into a
            // false return with errorCode untouched.
            dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            DocumentBuilder db = dbf.newDocumentBuilder();
            // The body string is encoded as UTF-8 bytes before parsing, so its characters reach
            // the parser unchanged.
            Document doc = db.parse(new ByteArrayInputStream(body.getBytes(StandardCharsets.UTF_8)));
            XPathFactory xpf = XPathFactory.newInstance();
            XPath xpath = xpf.newXPath();

            String mainElement = ((Node) xpath.evaluate("/*", doc, XPathConstants.NODE)).getNodeName();
            System.out.println(mainElement);

            if (mainElement.equals("edutainment")) {
                // An XPath STRING result for a missing attribute is "", so a message with no type
                // attribute ends in NO_SUCH_MESSAGE_TYPE.
                String messageType = (String) xpath.evaluate("/edutainment/@type", doc, XPathConstants.STRING);
                System.out.println(messageType);
                if (messageType.equals("clientStartReq")) {
                    messageTypeCode = START_REQUEST;

                    // A missing id attribute evaluates to "", and that is the case rejected with
                    // MISSING_USER_ID.
                    userId = (String) xpath.evaluate("/edutainment/user/@id", doc, XPathConstants.STRING);
                    if (!userId.equals("")) {
                        System.out.println("userId es \"\"");
                        // The course element is optional. Without it, the course and sco fields
                        // are reset to "" and 0.
                        Node course = (Node) xpath.evaluate("/edutainment/course", doc, XPathConstants.NODE);
                        if (course != null) {
                            // Evaluated relative to the course node. A missing id child gives "".
                            courseId = (String) xpath.evaluate("./id/text()", course, XPathConstants.STRING);
                            System.out.println("courseId " + courseId);
                            Node sco = (Node) xpath.evaluate("./sco", course, XPathConstants.NODE);
                            if (sco != null) {
                                scoId = (String) xpath.evaluate("./@id", sco, XPathConstants.STRING);
                                // A sco without a timestamp attribute gives "", and
                                // Float.parseFloat("") throws NumberFormatException, which is
                                // caught below. In that case scoId is already written but the
                                // method returns false. For example, timestamp="12.5" gives 12.5f.
                                scoTimestamp = Float.parseFloat((String) xpath.evaluate("./@timestamp", sco, XPathConstants.STRING));
                                return true;
                            } else {
                                scoId = "";
                                scoTimestamp = 0;
                                return true;
                            }
                        } else {
                            courseId = "";
                            scoId = "";
                            scoTimestamp = 0;
                            return true;
                        }
                    } else {
                        errorCode = MISSING_USER_ID;
                        return false;
                    }
                } else if (messageType.equals("clientStopReq")) {
                    // A stop request reads nothing beyond its type, so userId and the course
                    // fields keep whatever an earlier parse left.
                    messageTypeCode = STOP_REQUEST;
                    return true;
                } else {
                    errorCode = NO_SUCH_MESSAGE_TYPE;
                    return false;
                }

            } else {
                errorCode = NOT_EDUTAINMENT_MESSAGE;
                return false;
            }

        } catch (XPathExpressionException ex) {
            // Of these handlers, only the SAXException one records an error code; the others just
            // print the trace.
            ex.printStackTrace();
        } catch (SAXException ex) {
            errorCode = NOT_XML_FORMAT;
            ex.printStackTrace();
        } catch (IOException ex) {
            ex.printStackTrace();
        } catch (ParserConfigurationException ex) {
            ex.printStackTrace();
        } catch (NumberFormatException ex) {
            // timestamp del sco ausente o no numérico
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

    public String getUserId() {
        return userId;
    }

    public String getCourseId() {
        return courseId;
    }

    public String getScoId() {
        return scoId;
    }

    public float getScoTimestamp() {
        return scoTimestamp;
    }
}
