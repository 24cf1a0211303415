/*
 * Remote port interface with a single call that fetches a login token for a numeric user ID.
 */
package com.WelroNex.WS.PEPi.Forum;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface SkyForumSoap extends Remote {
    public WSResponse getUserLoginToken(int PEPiUserID) throws RemoteException;
}
