package net.jalnero.junos.pulse.android.c;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import net.jalnero.junos.pulse.android.core.FileLogger;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Client for the identity server. autoRegister() builds an autoregister URL
 * from a registration request, sends it and parses the XML output into an
 * IdentityResponse. sendReport() sends a success/failure report to the
 * server and parses its output into a ReportOutput.
 * <p>
 * Errors of autoRegister():
 * <ul>
 *    <li> a 403 (forbidden) status returns a kAuthFailure error type
 *    <li> a 302 (redirect) status stores the redirect location and returns a kRedirect error type
 *    <li> a 200 (ok) with missing identification data will return a "missing saml/registrationId" exception
 *    <li> a 200 (ok) with missing url data will return a "missing url" exception
 *    <li> any other HTTP status will also return an exception
 *    <li> a bad url will return a "bad url" exception and kBadParam error type,
 *    <li> a stream/connection error will return an "io error" exception and a kNetworkError error type.
 * </ul>
 */
public final class IdentityClient {
    private static String identServerName = "IdentServer";
    
    private static String encodeParam(String value) throws IdentityException {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            FileLogger.error("UnsupportedEncodingException: ", e);
            throw new IdentityException(
                "UTF-8 encoding is unsupported", 0, ErrorCode.kBadParam
            );
        }
    }

    /**
     * Builds an identity server autoregister URL using the provided request 
     * structure parameters.
     * 
     * @param request request value
     * @return the url
     * @throws IdentityException 
     */
    private static URL buildUrl(RegistrationRequest request) throws IdentityException {
        String url = request.url;
        
        /* start with either ? or & based on whether we already have a
         * ? or not.
         */
        char separator = (url.indexOf('?') == -1) ? '?' : '&';
        
        /* Add whatever parameters we need to add to the url.
         */
        if (request.sim != null) {
            url += separator + "sim=" + encodeParam(request.sim);
            separator = '&';
        }
        
        if (request.imei != null) {
            url += separator + "imei=" + encodeParam(request.imei);
            separator = '&';
        }
        
        if (request.deviceId != null) {
            url += separator + "did=" + encodeParam(request.deviceId);
            separator = '&';
        }
        
        if (request.msisdn != null) {
            url += separator + "msisdn=" + encodeParam(request.msisdn);
            separator = '&';
        }
        
        if (request.imsi != null) {
            url += separator + "imsi=" + encodeParam(request.imsi);
            separator = '&';
        }
        
        if (request.comments != null) {
            try {
                url += separator + "comments=" + URLEncoder.encode(request.comments, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                FileLogger.error("UnsupportedEncodingException: ", e);
                throw new IdentityException(
                    "UTF-8 encoding is unsupported", 0, ErrorCode.kBadParam
                );
            }

            separator = '&';
        }
        
        if (request.queryString != null) {
            url += separator + request.queryString;
            separator = '&';
        }
            
        if (request.extraQueryString != null) {
            url += separator + request.extraQueryString;
        }
        
        /* Now create a URL object from the string.
         */
        try {
            return new URL(url);
        } catch (MalformedURLException e) {
            FileLogger.error("MalformedURLException: ", e);
            throw new IdentityException(
                "malformed url: " + url, 0, ErrorCode.kBadParam
            );
        }
    }
    
    /**
     * Sends an identity server request and stores the response in the given 
     * identity response.
     * 
     * @param url the request url
     * @param response the response to fill in
     * @throws IdentityException 
     */
    private void sendIdentityRequest(
        URL url, 
        IdentityResponse response        
    ) throws IdentityException {
        try {
            /* Open the connection and get its status.
             */
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setInstanceFollowRedirects(false);
            
            conn.connect();
            int status = conn.getResponseCode();
            
            /* Parse the output stream before checking the status because
             * it may contain a text error message.
             */
            InputStream stream =
                (status == 200) ? conn.getInputStream() : conn.getErrorStream();
                
            boolean success = 
                (stream == null) ? false : parseXmlElements(
                    stream, new IdentityFieldSetter(this, response)
                );
            
            
            if (status == 403) {
                FileLogger.errorLog("Forbidden");
                throw new IdentityException(
                    "handset not eligible", 
                    status,
                    ErrorCode.kAuthFailure
                );
            }
            else if (status == 302) {
                response.redirectUrl = conn.getHeaderField("Location");
                FileLogger.infoLog("Redirect to: " + response.redirectUrl);
                throw new IdentityException(
                    "redirect", status, ErrorCode.kRedirect
                );
            }
            else if (status != 200) {
                FileLogger.errorLog("Web server error. Status: " + status);
                throw new IdentityException(
                    "web server error", status, ErrorCode.kError
                );
            }
            else if (!success) {
                throw new IdentityException(
                    "parse error", 0, ErrorCode.kError
                );
            }
            else if (response.saml == null && response.registrationId == null) {
                FileLogger.errorLog("identity server output has neither saml nor registrationId");
                throw new IdentityException(
                    "missing saml/registrationId", 0, ErrorCode.kError
                );
            }
            else if (response.url == null) {
                FileLogger.errorLog("Missing url in identity server output");
                throw new IdentityException(
                    "missing url", 0, ErrorCode.kError
                );
            }
        }
        catch (ClassCastException e) {
            FileLogger.error("ClassCastException", e);
            throw new IdentityException(
                "bad url: " + url.toString(), 0, ErrorCode.kBadParam
            );
        }
        catch (IOException e) {
            FileLogger.error("IOException sending request to identity server", e);
            throw new IdentityException(
                "io error", 0, ErrorCode.kNetworkError
            );
        }
    }
    
    /**
     * Parse an XML stream and stores the identity information in the
     * response.
     * 
     * @param stream input stream
     * @param response identity information instance
     * @return true if the parse was a success; false on any error
     */
    private boolean parseIdentityStream(
        InputStream stream, IdentityResponse response
    ) {
        return (stream == null) ? false : parseXmlElements(
            stream, new IdentityFieldSetter(this, response)
        );
    }
    
    /**
     * Parses an XML stream, calling the given ElementListener for each name-value
     * pair encountered.
     * 
     * @param stream input stream
     * @param listener listener called for each element
     * @return true if the parse was a success; false on any error
     */
    private static boolean parseXmlElements(
        InputStream stream, ElementListener listener
    ) {
        try {
            /* Create a factory object.
             */
            DocumentBuilderFactory factory =
                DocumentBuilderFactory.newInstance();
            
            /* Refuse document type declarations and entity expansion so the
             * server output cannot pull in external entities.
             */
            try {
                factory.setFeature(
                    "http://apache.org/xml/features/disallow-doctype-decl", true
                );
            } catch (ParserConfigurationException e) {
                // Not supported by this parser; entity expansion is still
                // turned off below.
            }
            factory.setExpandEntityReferences(false);
            
            /* Create a document builder and parse the stream.
             */
            DocumentBuilder builder = factory.newDocumentBuilder();
            Document doc = builder.parse(stream);
            
            /* Get the root element.
             */
            Element root = doc.getDocumentElement();
            
            /* Traverse the children of the root element, passing each
             * name-value pair to the listener.
             */
            try{
                for (Node node = root.getFirstChild(); 
                     node != null;
                     node = node.getNextSibling()
                ) {
                    String name = node.getNodeName();
                    Node child = node.getFirstChild();
                    if (child != null) {
                        final String content = child.getNodeValue();
                        if (content != null) {
                            listener.onElement(name, content);
                        }
                    }
                }
            }
            catch (IndexOutOfBoundsException e)
            {
                // Ignored; the elements read so far are kept.
            }
            
            /* Done. Return success.
             */
            return true;
        } catch (Exception e) {
            FileLogger.error("Exception parsing identity server output", e);
            return false;
        }
    }
    
    /**
     * Parses a report stream, filling in the given ReportOutput.
     * 
     * @param stream input stream
     * @param output ReportOutput to be filled in
     * @return true if the parse was a success; false on any error
     */
    private boolean parseReportStream(
        InputStream stream, ReportOutput output
    ) {
        return parseXmlElements(stream, new ReportFieldSetter(this, output));
    }

    /**
     * Sends the server a connection success/failed report, using the provided
     * report URL, result, and retrieving the response information in the
     * provided output structure.
     * 
     * @param reportUrl the report URL
     * @param result the result to report
     * @param output the output to fill in
     * @throws IdentityException 
     */
    public void sendReport(
        String reportUrl, ReportResult result, ReportOutput output
    )
    throws IdentityException {
        /* Create a full URL that uses the result as one of the request
         * parameters for the URL, with the correct separator.
         */
        char separator = (reportUrl.indexOf('?') != -1) ? '&' : '?';
        reportUrl += separator + "result=" + (
            (result == ReportResult.SUCCESS) ? "success" : "failure"
        );
        
        /* Send the report URL, get the identity server response, and ensure
         * the result is what we expect.
         */
        try {
            URL url = new URL(reportUrl);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.connect();
            
            /* Check HTTP response status. A 200 or a 500 response has
             * output to parse. 404 and all others are logged and ignored.
             */
            int status = conn.getResponseCode();
            if (status == 404) {
                FileLogger.errorLog(
                    "Server doesn't recognize the report that it asked for"
                );
                return;
            }
            
            if (status != 200 && status != 500) {
                FileLogger.errorLog("Web server error. Status: " + status);
                return;
            }
            
            /* Parse the output stream. Fall through to the error if the
             * status is 500.
             */
            InputStream stream =
                (status == 200) ? conn.getInputStream() : conn.getErrorStream();
            try {
                if (!parseReportStream(stream, output)) {
                    FileLogger.errorLog("Unable to parse report output");
                }
            } finally {
                conn.disconnect();
            }
            
            if (status != 500) {
                return;
            }
        }
        catch (Exception e) {
            FileLogger.error("IOException sending request to identity server", e);
            throw new IdentityException(
                "io error", 0, ErrorCode.kNetworkError
            );
        }
        
        FileLogger.errorLog("Web server error");
        throw new IdentityException("web server error", 500, ErrorCode.kError);
    }

    
    /**
     * Build an identity server request URL, send it to the server, and parse its
     * output into the provided IdentityResponse structure. The autoregister URL
     * string will be built using the request parameters.
     * 
     * @param request request object
     * @param response response object
     * @throws IdentityException 
     */
    public void autoRegister(RegistrationRequest request, IdentityResponse response)
    throws IdentityException {
        /* Build the URL from the provided request. Then send it to the
         * server and get the response.
         */
        URL url = buildUrl(request);
        FileLogger.debug("autoregister url: " + url.toString());
        try {
            /* Open the connection and get its status.
             */
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setInstanceFollowRedirects(false);
            
            conn.connect();
            int status = conn.getResponseCode();
    
            /* Parse the output stream before checking the status because
             * it may contain a text error message.
             */
            InputStream stream =
                (status == 200) ? conn.getInputStream() : conn.getErrorStream();
                
            boolean success = 
                (stream == null) ? false : parseXmlElements(
                    stream, new IdentityFieldSetter(this, response) 
                );
            
            try {
                if (status == 403) {
                    FileLogger.errorLog("Forbidden");
                    throw new IdentityException(
                        "handset not eligible", 
                        status,
                        ErrorCode.kAuthFailure
                    );
                }
                else if (status == 302)
                {
                    response.redirectUrl = conn.getHeaderField("Location");
                    FileLogger.infoLog("Redirect to: " + response.redirectUrl);
                    throw new IdentityException(
                        "redirect", status, ErrorCode.kRedirect
                    );
                }
                else if (status != 200) {
                    FileLogger.errorLog("Web server error. Status: " + status);
                    throw new IdentityException(
                        "web server error", status, ErrorCode.kError
                    );
                }
                else if (!success) {
                    throw new IdentityException(
                        "parse error", 0, ErrorCode.kError
                    );
                }
                else if (response.saml == null && response.registrationId == null) {
                    FileLogger.errorLog("identity server output has neither saml nor registrationId");
                    throw new IdentityException(
                        "missing saml/registrationId", 0, ErrorCode.kError
                    );
                }
                else if (response.url == null) {
                    FileLogger.errorLog("Missing url in identity server output");
                    throw new IdentityException(
                        "missing url", 0, ErrorCode.kError
                    );
                }
            } finally {
                conn.disconnect();
            }
        }
        catch (ClassCastException e) {
            FileLogger.error("ClassCastException", e);
            throw new IdentityException(
                "bad url: " + url.toString(), 0, ErrorCode.kBadParam
            );
        }
        catch (IOException e) {
            FileLogger.error("IOException sending request to identity server", e);
            throw new IdentityException(
                "io error", 0, ErrorCode.kNetworkError
            );
        }
    }
}
