package app.vaccin.ui;

import i.a.b.e.a_2;
import i.a.b.e.c_2;

import java.net.MalformedURLException;
import java.net.URL;

import net.elnelix.m_vaccin.activities.ConnexionActivity;

public class ObjectServiceCallRpcClient extends a_2 {
    // Client bound to the server's object endpoint
    public ObjectServiceCallRpcClient(ConnexionActivity.ObjectServiceCall params) {
        d = new c_2() {{
            try {
                e = new URL(String.format("%s/xmlrpc/2/object", "http://rpc-server.example"));
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
        }};
    }
}
