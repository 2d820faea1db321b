/*
 * Listens on one port on its own thread and hands each accepted socket to a new ServerThread,
 * turning connections away while five are active. threadCount is shared with those threads: it is
 * raised here before each start and lowered by each thread when it finishes. Responses are
 * delegated to the ServerManager, which is also told when listening starts and stops; stopRunning
 * closes the listening socket from another thread to end the loop.
 */
package com.obnedor.httpserver;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

public class Server extends Thread
{
    private int port;
	/**
	 * Serial number given to each accepted connection, starting at 1; only the accept loop reads
	 * and advances it.
	 */
	private int numHits = 1;
	private int threadCount = 0;
	/**
	 * Cap on connections handled at once; at the cap, a new socket is closed without a reply.
	 */
	private int maxThreads = 5;
    /**
     * Volatile so a change made by stopRunning on another thread is seen by the accept loop.
     */
    volatile boolean shouldRun;
    private ServerSocket serv;
	private ServerManager manager;

    public Server(ServerManager sm, int port) {
		this.manager = sm;
        this.port = port;
    } /* constructor for Server */


	/**
	 * Sets the instance that will be calling this object's buildResponse()
	 * method.
	 */
	public void setServerManager(ServerManager sm) {
		this.manager = sm;
	} /* method setServerManager */
	

    /**
     * Closing the socket makes a blocked accept() throw, so run() leaves through its catch; the
     * manager is told here, before its reference is cleared, because run() does not tell it on
     * that path.
     */
    public void stopRunning() {
        try
        {
			serv.close();
        }
        catch (Exception ex) {
			ServerLog.log(ServerLog.LOG_WARNING, "Tried to close serverSocket; failed: " + ex);
		}
        shouldRun = false;
		this.serv = null; // Free mem
		ServerLog.log(ServerLog.LOG_MESSAGE, "Server finished running.");
		manager.serverIsRunning(false);
		setServerManager(null); // Allow the manager to be freed
    } /* method stopRunning */
	

    public void run() {
        Socket skt;
        shouldRun = true;
        try {
            serv = new ServerSocket(port);
		}   

		catch (IOException e) {		
			ServerLog.log(ServerLog.LOG_ERROR, "I/O Exception: " + e);
			manager.serverIsRunning(false);
			return;
        }

		try {
			ServerLog.log(ServerLog.LOG_MESSAGE, "Server started; Localhost: " + InetAddress.getLocalHost().getHostAddress() + ", listening on port " + port + "\n");
		} catch (Exception ee) {
			ServerLog.log(ServerLog.LOG_ERROR, "Can't get localhost: " + ee);
		}
		
		// Reported only after the socket is bound; a bind failure above reports false and ends the
		// thread instead.
		manager.serverIsRunning(true);
        while (shouldRun) {
            try {
                skt = serv.accept();
				if (threadCount < maxThreads) {

					// The count is raised before start so the next check already includes this
					// connection.
					ServerThread sthread = new ServerThread(skt, numHits++, this);
					serverThreadIncrement();
					sthread.start();
				}
				else {
					if (skt!=null) {
						skt.close();
					}
					ServerLog.log(ServerLog.LOG_WARNING, "The server is receiving requests while the maximum number of threads, " + maxThreads + ", has already been reached. The additional requests are being denied.");
				}
            } 
            catch (IOException e) {
				// Closing the socket in stopRunning ends up here, so the loop usually ends through
				// this return rather than the shouldRun test.
				ServerLog.log(ServerLog.LOG_ERROR, "I/O Exception: " + e);
				return;
            } 
		}

		manager.serverIsRunning(false);

    } /* method run */


	public byte[] buildResponse(ServerRequestEnvironment requestEnv) {
		return manager.buildResponse(requestEnv);
	} /* method buildResponse */
	

	protected synchronized void serverThreadIncrement() {
		this.threadCount++;
	}
	

	protected synchronized void serverThreadDecrement() {
		this.threadCount--;
	}

} /* class Server */
