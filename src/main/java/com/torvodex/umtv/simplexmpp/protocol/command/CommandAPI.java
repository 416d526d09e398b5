package com.torvodex.umtv.simplexmpp.protocol.command;

import com.torvodex.umtv.simplexmpp.protocol.ModuleAPI;
import com.torvodex.umtv.simplexmpp.protocol.command.commands.CommandItem;
import com.torvodex.umtv.simplexmpp.protocol.command.packet.CommandPacket;
import com.torvodex.umtv.simplexmpp.protocol.command.provider.CommandProvider;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.iqrequest.AbstractIqRequestHandler;
import org.jivesoftware.smack.iqrequest.IQRequestHandler;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.provider.ProviderManager;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 命令模块: receives the commands the command service pushes and sends their acknowledgements back
 * to it. CommandListeners get every pushed batch; a PartCommandListener gets the items of the one
 * command name it registered for.
 */
public class CommandAPI extends ModuleAPI {

    public interface CommandListener {
        void onGetCommand(List<CommandItem> list);
    }

    public interface PartCommandListener {
        void onGetCommand(CommandItem commandItem);
    }

    private static CommandAPI instance;

    private final List<CommandListener> commandListeners = new CopyOnWriteArrayList<>();
    private final Map<PartCommandListener, String> partCommandListeners = new ConcurrentHashMap<>();
    /**
     * The service that pushed the last commands; acknowledgements go back to it.
     */
    private volatile String commandService;

    private CommandAPI() {
        super();
    }

    public static synchronized CommandAPI getInstance() {
        if (instance == null) {
            instance = new CommandAPI();
        }
        return instance;
    }

    public void addCommandListener(CommandListener listener) {
        if (listener != null && !commandListeners.contains(listener)) {
            commandListeners.add(listener);
        }
    }

    public void addPartCommandListener(PartCommandListener listener, String commandName) {
        if (listener != null && commandName != null) {
            partCommandListeners.put(listener, commandName);
        }
    }

    public void removePartCommandListener(PartCommandListener listener) {
        if (listener != null) {
            partCommandListeners.remove(listener);
        }
    }

    public void sendCommandAck(CommandItem item, OnInteractListener listener) {
        sendCommandAck(Collections.singletonList(item), listener);
    }

    public void sendCommandAck(List<CommandItem> items, final OnInteractListener listener) {
        CommandPacket ack = new CommandPacket(CommandPacket.ACTION_ACK);
        ack.setType(IQ.Type.set);
        ack.setTo(commandService);
        ack.getItems().addAll(items);
        interactWithServer(ack, new OnInteractResult() {
            @Override
            public void onResult(boolean isSuccess, Stanza packet, Object obj) {
                if (listener != null) {
                    listener.onResult(isSuccess, obj);
                }
            }
        });
    }

    @Override
    protected Class getFilter() {
        return CommandPacket.class;
    }

    @Override
    protected void register() {
        ProviderManager.addIQProvider(getElement(), getNameSpace(), new CommandProvider());
    }

    /**
     * A pushed batch is an IQ set, which Smack hands only to the request handler of its element
     * and namespace (without one it answers feature-not-implemented and tells no listener).
     */
    @Override
    public void start(XMPPConnection connection) {
        super.start(connection);
        if (connection != null) {
            connection.registerIQRequestHandler(new AbstractIqRequestHandler(getElement(), getNameSpace(), IQ.Type.set,
                    IQRequestHandler.Mode.async) {
                @Override
                public IQ handleIQRequest(IQ iq) {
                    handlerPacket(iq);
                    return IQ.createResultIQ(iq);
                }
            });
        }
    }

    @Override
    protected String getElement() {
        return CommandPacket.ELEMENT;
    }

    @Override
    protected String getNameSpace() {
        return CommandPacket.NAME_SPACE;
    }

    /**
     * A pushed batch (IQ set) goes to the CommandListeners and, item by item, to the
     * PartCommandListeners of its name. Replies to acknowledgements are not commands.
     */
    @Override
    protected void handlerPacket(Stanza packet) {
        CommandPacket commandPacket = (CommandPacket) packet;
        if (commandPacket.getType() != IQ.Type.set) {
            return;
        }
        commandService = commandPacket.getFrom();
        List<CommandItem> items = commandPacket.getItems();
        for (CommandListener listener : commandListeners) {
            listener.onGetCommand(items);
        }
        for (CommandItem item : items) {
            for (Map.Entry<PartCommandListener, String> entry : partCommandListeners.entrySet()) {
                if (entry.getValue().equals(item.getName())) {
                    entry.getKey().onGetCommand(item);
                }
            }
        }
    }
}
