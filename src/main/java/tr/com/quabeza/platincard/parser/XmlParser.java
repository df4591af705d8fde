/*
 * Static entry points that turn an XML response stream into a model object or a single string.
 * Each method runs the same sequence: get a fresh SAX parser from the default factory, attach a
 * new handler of the matching type, parse the stream, then read the handler's result. Nothing is
 * shared between calls, so the methods can be called in any order. Any exception is caught and
 * logged with one fixed message. Methods that return a model then give null, and those that return
 * a string give the empty string.
 */
package tr.com.quabeza.platincard.parser;

import java.io.InputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

import tr.com.quabeza.platincard.helper.AppLogger;
import tr.com.quabeza.platincard.model.CardBalance;
import tr.com.quabeza.platincard.model.CardDetails;
import tr.com.quabeza.platincard.model.AppInfo;
import tr.com.quabeza.platincard.model.Receipt;
import tr.com.quabeza.platincard.model.PersonInfo;

public class XmlParser {
	
	/**
	 * Returns null when parsing fails. On success it returns the handler's CardBalance, even if no
	 * balance element was present.
	 */
	public static CardBalance parseBalance(InputStream inputStream){
		
		CardBalance result = null;
        try{

            // The factory is not made namespace-aware, which is its default, so handlers see
            // qualified names as written, prefixes included.
            SAXParserFactory spf = SAXParserFactory.newInstance();
            SAXParser sp = spf.newSAXParser();
            XMLReader xr = sp.getXMLReader();

            CardBalanceXmlHandler handler=new CardBalanceXmlHandler();
            xr.setContentHandler(handler);
            xr.parse(new InputSource(inputStream));
            // The result is assigned only after parse returns, so a handler partly filled before
            // an error is discarded and null is returned.
            result = handler.getResult();

        } catch(Exception e){
            // The exception itself is not passed to the log, so the message is the same for every
            // method and every cause.
            AppLogger.log("XmlParser: parse() failed");
        }

		return result;
	}

    /**
     * Works like parseBalance for receipts: null on failure, otherwise the handler's Receipt with
     * whatever elements matched.
     */
    public static Receipt parseReceipt(InputStream inputStream){

        Receipt result = null;
        try{

            SAXParserFactory spf = SAXParserFactory.newInstance();
            SAXParser sp = spf.newSAXParser();
            XMLReader xr = sp.getXMLReader();

            ReceiptXmlHandler handler=new ReceiptXmlHandler();
            xr.setContentHandler(handler);
            xr.parse(new InputSource(inputStream));
            result = handler.getReceipt();

        } catch(Exception e){
            AppLogger.log("XmlParser: parse() failed");
        }

        return result;
    }

    /**
     * A failure and an absent Limit_BilgiResult element both produce the empty string, so callers
     * cannot tell them apart by the return value.
     */
    public static String parseLimitInfo(InputStream inputStream){

        String result = "";
        try{

            SAXParserFactory spf = SAXParserFactory.newInstance();
            SAXParser sp = spf.newSAXParser();
            XMLReader xr = sp.getXMLReader();

            LimitInfoXmlHandler handler=new LimitInfoXmlHandler();
            xr.setContentHandler(handler);
            xr.parse(new InputSource(inputStream));
            result = handler.getLimitInfo();

        } catch(Exception e){
            AppLogger.log("XmlParser: parse() failed");
        }

        return result;
    }

    /**
     * Yields a CardDetails filled from any of the twenty names CardInfoXmlHandler knows, or null
     * if the parser throws.
     */
    public static CardDetails parseCardInfo(InputStream inputStream){

        CardDetails result = null;
        try {

            SAXParserFactory spf = SAXParserFactory.newInstance();
            SAXParser sp = spf.newSAXParser();
            XMLReader xr = sp.getXMLReader();

            CardInfoXmlHandler handler = new CardInfoXmlHandler();
            xr.setContentHandler(handler);
            xr.parse(new InputSource(inputStream));
            result = handler.getCardInfo();

        } catch (Exception e) {
            AppLogger.log("XmlParser: parse() failed");
        }

        return result;
    }

    public static String parsePaymentResult(InputStream inputStream){

        // This empty starting value is what a caller sees both on an exception and when the result
        // element is missing.
        String result = "";
        try{

            SAXParserFactory spf = SAXParserFactory.newInstance();
            SAXParser sp = spf.newSAXParser();
            XMLReader xr = sp.getXMLReader();

            PaymentQueryXmlHandler handler=new PaymentQueryXmlHandler();
            xr.setContentHandler(handler);
            xr.parse(new InputSource(inputStream));
            result = handler.getPaymentResult();

        } catch(Exception e){
            AppLogger.log("XmlParser: parse() failed");
        }

        return result;
    }

    /**
     * Returns the untrimmed text of the password-reset result element, or the empty string on
     * failure.
     */
    public static String parsePasswordReset(InputStream inputStream){

        String result = "";
        try{

            SAXParserFactory spf = SAXParserFactory.newInstance();
            SAXParser sp = spf.newSAXParser();
            XMLReader xr = sp.getXMLReader();

            PasswordResetXmlHandler handler=new PasswordResetXmlHandler();
            xr.setContentHandler(handler);
            xr.parse(new InputSource(inputStream));
            result = handler.getPasswordResetResult();

        } catch(Exception e){
            AppLogger.log("XmlParser: parse() failed");
        }

        return result;
    }

    /**
     * Follows the same pattern as parsePasswordReset, reading the version-check result element
     * through VersionCheckXmlHandler.
     */
    public static String parseVersionCheck(InputStream inputStream){

        String result = "";
        try{

            SAXParserFactory spf = SAXParserFactory.newInstance();
            SAXParser sp = spf.newSAXParser();
            XMLReader xr = sp.getXMLReader();

            VersionCheckXmlHandler handler=new VersionCheckXmlHandler();
            xr.setContentHandler(handler);
            xr.parse(new InputSource(inputStream));
            result = handler.getVersionCheckResult();

        } catch(Exception e){
            AppLogger.log("XmlParser: parse() failed");
        }

        return result;
    }

    /**
     * Returns null on any parse failure, so a PersonInfo is only returned after a complete parse.
     */
    public static PersonInfo parsePhone(InputStream inputStream){

        PersonInfo result = null;
        try {

            SAXParserFactory spf = SAXParserFactory.newInstance();
            SAXParser sp = spf.newSAXParser();
            XMLReader xr = sp.getXMLReader();

            PhoneXmlHandler handler = new PhoneXmlHandler();
            xr.setContentHandler(handler);
            xr.parse(new InputSource(inputStream));
            result = handler.getPhone();

        } catch (Exception e) {
            AppLogger.log("XmlParser: parse() failed");
        }

        return result;
    }

    /**
     * Gives the token result text. An empty return may mean a failed parse, a missing element or
     * an element with no text.
     */
    public static String parseTokenResult(InputStream inputStream){

        String result = "";
        try{

            SAXParserFactory spf = SAXParserFactory.newInstance();
            SAXParser sp = spf.newSAXParser();
            XMLReader xr = sp.getXMLReader();

            TokenXmlHandler handler=new TokenXmlHandler();
            xr.setContentHandler(handler);
            xr.parse(new InputSource(inputStream));
            result = handler.getTokenResult();

        } catch(Exception e){
            AppLogger.log("XmlParser: parse() failed");
        }

        return result;
    }

    /**
     * Returns an AppInfo carrying the four values VirtualPosXmlHandler maps, or null on any
     * exception.
     */
    public static AppInfo parseVirtualPos(InputStream inputStream){

        AppInfo result = null;
        try {

            SAXParserFactory spf = SAXParserFactory.newInstance();
            SAXParser sp = spf.newSAXParser();
            XMLReader xr = sp.getXMLReader();

            VirtualPosXmlHandler handler = new VirtualPosXmlHandler();
            xr.setContentHandler(handler);
            xr.parse(new InputSource(inputStream));
            result = handler.getVirtualPos();

        } catch (Exception e) {
            AppLogger.log("XmlParser: parse() failed");
        }

        return result;
    }

    /**
     * Returns the untrimmed text of TL_Yukle_UCDResult, or the empty string on failure or when the
     * element is absent.
     */
    public static String parseLoadResult(InputStream inputStream){

        String result = "";
        try{

            SAXParserFactory spf = SAXParserFactory.newInstance();
            SAXParser sp = spf.newSAXParser();
            XMLReader xr = sp.getXMLReader();

            LoadResultXmlHandler handler=new LoadResultXmlHandler();
            xr.setContentHandler(handler);
            xr.parse(new InputSource(inputStream));
            result = handler.getLoadResult();

        } catch(Exception e){
            AppLogger.log("XmlParser: parse() failed");
        }

        return result;
    }
}
