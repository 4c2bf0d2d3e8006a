package app.ixdetix;

import javax.websocket.ContainerProvider;
import javax.websocket.WebSocketContainer;

/**
 * The WebSocket client container that the hub sockets connect through (Jetty's javax.websocket
 * client).
 */
public class HubClientContainer {

    public static WebSocketContainer create() {
        // The container comes from whichever javax.websocket provider the classpath holds.
        return ContainerProvider.getWebSocketContainer();
    }
}
