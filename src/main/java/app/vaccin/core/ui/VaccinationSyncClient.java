/*
 * Builds the XML-RPC client for the vaccination sync task. Its configuration is filled in by an
 * anonymous XmlRpcClientConfigImpl subclass's instance initializer, so the server URL (a constant
 * base plus the object path) is set before setConfig stores the object.
 */
package app.vaccin.core.ui;

import org.apache.xmlrpc.client.XmlRpcClient;
import org.apache.xmlrpc.client.XmlRpcClientConfigImpl;

import java.net.MalformedURLException;
import java.net.URL;

import net.elnelix.m_vaccin.activities.ConnexionActivity;

public class VaccinationSyncClient extends XmlRpcClient {
    // Client bound to the server's object endpoint
    public VaccinationSyncClient(ConnexionActivity.VaccinationSyncTask task) {
        setConfig(new XmlRpcClientConfigImpl() {{
            try {
                setServerURL(new URL(String.format("%s/xmlrpc/2/object", "https://rpc-server.example")));
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
        }});
    }
}
