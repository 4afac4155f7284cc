package com.renralia.joshige.tenka.en.util;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

/**
 * Parses an XML stream once and reads text from it by XPath, evaluated on the document.
 */
public class XPathEvaluator {

    private final Document document;

    /**
     * The stream is read to the end and closed.
     */
    public XPathEvaluator(InputStream in) throws SAXException, ParserConfigurationException, IOException {
        try {
            document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
        } finally {
            in.close();
        }
    }

    /**
     * The string value of the expression, or "" when nothing matches or the expression is invalid.
     */
    public String getString(String expression) {
        try {
            return XPathFactory.newInstance().newXPath().evaluate(expression, document);
        } catch (XPathExpressionException e) {
            return "";
        }
    }
}
