/*
 * Reads an optional XML file at the root of external storage that maps SIM identifiers to
 * replacement accounts. Callers check isSimAccountFileExist and then call parseSimAccountXml. That
 * method builds a DOM, collects each "item" element's "sim" and "account" attributes into a map
 * and returns it.
 */
package com.talvono.rpm.dialplans;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class SimAccountParser {

    private static final String SIM_ACCOUNT_XML_FILE_NAME = "hack_sim_account.xml";

    public final boolean isSimAccountFileExist() {
        // The path is the storage root joined with the fixed file name; parseSimAccountXml builds
        // the same path again.
        File extDir = new File(Environment.getExternalStorageDirectory() + "/" + SIM_ACCOUNT_XML_FILE_NAME);

        return extDir.exists();
    }

    /**
     * Returns an empty map when the file is absent or parsing fails; exceptions are printed, not
     * thrown.
     */
    public final HashMap<String, String> parseSimAccountXml() {

        DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
        // The file lives on shared storage; do not expand entity references
        docFactory.setExpandEntityReferences(false);
        DocumentBuilder docBuilder;
        Document doc;
        NodeList simAccLst = null;

        HashMap<String, String> result = new HashMap<>();

        File extDir = new File(Environment.getExternalStorageDirectory() + "/" + SIM_ACCOUNT_XML_FILE_NAME);

        if (extDir.exists()) {
            try {
                FileInputStream fileIn = new FileInputStream(extDir.getPath());

                docBuilder = docFactory.newDocumentBuilder();
                // Never load external DTDs or entities referenced by the file
                docBuilder.setEntityResolver(new EntityResolver() {
                    @Override
                    public InputSource resolveEntity(String publicId, String systemId) {
                        // Any external entity resolves to empty input, so a DOCTYPE that names one
                        // parses without reading it.
                        return new InputSource(new StringReader(""));
                    }
                });
                doc = docBuilder.parse(new InputSource(fileIn));

                doc.getDocumentElement().normalize();

                // Matches "item" elements at any depth, in document order.
                simAccLst = doc.getElementsByTagName("item");

                for (int s = 0; s < simAccLst.getLength(); s++) {
                    Element simAccElement = (Element) simAccLst.item(s);
                    // A missing attribute reads as "", and a repeated "sim" value keeps the last
                    // item's account.
                    result.put(simAccElement.getAttribute("sim"), simAccElement.getAttribute("account"));
                }
            } catch (ParserConfigurationException e) {
                e.printStackTrace();
            } catch (SAXException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return result;
    }


}
