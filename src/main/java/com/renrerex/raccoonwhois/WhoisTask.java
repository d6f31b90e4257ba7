/*
 * Looks up a domain's registration record off the UI thread. The last dot-separated label picks a
 * server from the whois_list.xml asset, a non-blocking socket to port 43 sends the domain and
 * collects bytes until the server closes, and onPostExecute hands the text to the listener.
 * mResponseText carries the reply, a no-server message or an exception's text from doInBackground
 * to onPostExecute; when it stays empty, no callback is made.
 */
package com.renrerex.raccoonwhois;

import android.content.res.AssetManager;
import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.nio.charset.Charset;
import java.util.Iterator;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class WhoisTask extends AsyncTask<Void, Void, Void> {

    // Longest wait for the whois server to connect or send more, in milliseconds.
    private static final long TIMEOUT = 10000;
    /**
     * Set true once the domain passes its first check, and false again in onPostExecute, so
     * callers can see whether a lookup is running.
     */
    public boolean isWorking;
    private String mDomain;
    private boolean mIsIDN;
    /**
     * Stays empty when the domain is rejected or the parser can't be configured, which suppresses
     * the callback.
     */
    private StringBuilder mResponseText;
    private AssetManager mAssetManager;

    private OnResponseListener mListener;

    public WhoisTask(String domain, boolean isIDN, AssetManager assetManager) {
        mDomain = domain;
        mIsIDN = isIDN;
        mResponseText = new StringBuilder();
        mAssetManager = assetManager;
        isWorking = false;
    }

    @Override
    protected Void doInBackground(Void... params) {
        Selector selector = null;
        SocketChannel sChannel = null;
        try {
            // An empty domain or a missing asset manager ends the task with no text, so no
            // callback follows.
            if (mDomain.length() < 1 || mAssetManager == null) {
                return null;
            }
            isWorking = true;
            String domainRootZone;
            String[] domainParts = mDomain.split("\\.");
            // A name with no dot, such as "localhost", has one part and is rejected the same way.
            if (domainParts.length < 2) {
                return null;
            }
            domainRootZone = domainParts[domainParts.length - 1];
            String whoisHost = null;

            //xml array parsing
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder db = dbf.newDocumentBuilder();
            Document doc = db.parse(mAssetManager.open("whois_list.xml"));

            Element rootElement = doc.getDocumentElement();
            NodeList domainList = rootElement.getElementsByTagName("Domain");
            for (int temp = 0; temp < domainList.getLength(); temp++) {
                Node nNode = domainList.item(temp);
                NamedNodeMap nNodeAttributes = nNode.getAttributes();
                Node nNodeAttributeName = nNodeAttributes.getNamedItem("Name");
                Node nNodeAttributeOrganisation = nNodeAttributes.getNamedItem("Organisation");
                // The zone is matched case-insensitively against each Domain's Name attribute;
                // entries without a Name are skipped.
                if (nNodeAttributeName == null || !nNodeAttributeName.getNodeValue().equalsIgnoreCase(domainRootZone)) {
                    continue;
                }
                NodeList childList = nNode.getChildNodes();
                // If a Domain has several WhoisServer children, the last one wins.
                for (int i = 0; i < childList.getLength(); i++) {
                    Node child = childList.item(i);
                    if (child.getNodeName().equals("WhoisServer")) {
                        whoisHost = child.getTextContent();
                    }
                }
                //TODO no IDN domains at the moment, only ENG
                break;
            }
            // Reached when no Domain matched or its server text was empty; the message becomes the
            // reply.
            if (whoisHost == null || whoisHost.length() < 1) {
                mResponseText.append("There is no response for this domain");
                return null;
            }
            boolean isComplete = false;
            // Each read takes at most 64 KiB and is copied out into response, so longer replies
            // arrive over several reads.
            ByteBuffer buf = ByteBuffer.allocate(65536);
            ByteArrayOutputStream response = new ByteArrayOutputStream();
            selector = Selector.open();
            sChannel = SocketChannel.open();
            // Non-blocking mode lets the selector enforce TIMEOUT on the connect and on each wait
            // for data.
            sChannel.configureBlocking(false);
            sChannel.register(selector, SelectionKey.OP_CONNECT);
            sChannel.connect(new InetSocketAddress(whoisHost, 43));
            //main loop
            while (!isComplete) {
                // No ready key within TIMEOUT means the server stalled; the general catch below
                // turns the thrown timeout into reply text.
                int readyChannels = selector.select(TIMEOUT);
                if (readyChannels < 1) {
                    throw new SocketTimeoutException("No answer from " + whoisHost);
                }
                Set<SelectionKey> selectedKeys = selector.selectedKeys();
                Iterator<SelectionKey> keyIterator = selectedKeys.iterator();
                while (keyIterator.hasNext()) {
                    SelectionKey key = keyIterator.next();
                    if ((key.readyOps() & SelectionKey.OP_CONNECT) == SelectionKey.OP_CONNECT) {
                        // Completes the connection, then switches interest to reading before
                        // sending the query: the domain followed by CRLF, as whois expects.
                        while (!sChannel.finishConnect()) { }
                        sChannel.register(selector, SelectionKey.OP_READ);
                        ByteBuffer querystring = ByteBuffer.wrap((mDomain + "\r\n").getBytes());
                        sChannel.write(querystring);
                    } else if ((key.readyOps() & SelectionKey.OP_READ) == SelectionKey.OP_READ) {
                        int ret = sChannel.read(buf);
                        // The server closes the connection after its answer, and that end of
                        // stream is the only normal exit from the loop.
                        if (ret < 0) {//end of stream
                            isComplete = true;
                            break;
                        }
                        ((Buffer) buf).clear();
                        response.write(buf.array(), 0, ret);
                    }
                }
                // Selected keys must be removed by hand, or the same key would be handled again on
                // the next pass.
                selectedKeys.clear();
            }
            // The whole reply is decoded as UTF-8 at once, so no character is split between reads.
            mResponseText.append(new String(response.toByteArray(), Charset.forName("UTF-8")));
        } catch (ParserConfigurationException e) {
            // Only logged, so the reply stays empty and no callback is made.
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
            // The failure is shown in place of the reply.
            mResponseText.append(e.toString());
        } finally {
            try {
                if (sChannel != null) {
                    sChannel.close();
                }
                if (selector != null) {
                    selector.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        // Runs on the UI thread after doInBackground returns.
        isWorking = false;
        if (mListener != null) {
            if (mResponseText.length() > 0) {
                mListener.OnResponse(mResponseText.toString());
            }
        }
    }

    public void setListener(OnResponseListener listener) {
        mListener = listener;
    }

    public interface OnResponseListener {
        void OnResponse(String responseText);
    }
}
