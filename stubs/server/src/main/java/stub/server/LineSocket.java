// Part of the stand-in for the game's server: what the fight socket and the target-range socket
// share. A MINA acceptor on 127.0.0.1 speaking one UTF-8 JSON object per CRLF line; each parsed
// request is handled under the server's lock. Blank and non-JSON lines are dropped.
package stub.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.filter.codec.textline.LineDelimiter;
import org.apache.mina.filter.codec.textline.TextLineCodecFactory;
import org.apache.mina.transport.socket.nio.NioSocketAcceptor;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

abstract class LineSocket extends IoHandlerAdapter {

    final StubServer s;
    final NioSocketAcceptor acceptor = new NioSocketAcceptor();
    final int boundPort;

    LineSocket(StubServer s, int port) throws Exception {
        this.s = s;
        TextLineCodecFactory codec = new TextLineCodecFactory(StandardCharsets.UTF_8,
                LineDelimiter.WINDOWS.getValue(), LineDelimiter.WINDOWS.getValue());
        codec.setDecoderMaxLineLength(1024 * 1024);
        codec.setEncoderMaxLineLength(1024 * 1024);
        acceptor.getFilterChain().addLast("codec", new ProtocolCodecFilter(codec));
        acceptor.setHandler(this);
        acceptor.setReuseAddress(true);
        acceptor.bind(new InetSocketAddress("127.0.0.1", port));
        boundPort = acceptor.getLocalAddress().getPort();
    }

    int port() {
        return boundPort;
    }

    void close() {
        acceptor.unbind();
        acceptor.dispose(true);
    }

    /** Answers one request; called with the server's lock held. */
    abstract void handle(IoSession session, JsonObject req);

    @Override
    public void exceptionCaught(IoSession session, Throwable cause) {
        session.closeNow();
    }

    @Override
    public void messageReceived(IoSession session, Object message) {
        String line = ((String) message).trim();
        if (line.isEmpty()) {
            return;
        }
        JsonObject req;
        try {
            req = JsonParser.parseString(line).getAsJsonObject();
        } catch (RuntimeException e) {
            return;
        }
        synchronized (s) {
            handle(session, req);
        }
    }
}
