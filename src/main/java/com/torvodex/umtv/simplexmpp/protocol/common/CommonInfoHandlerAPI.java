package com.torvodex.umtv.simplexmpp.protocol.common;

import com.alverio.torvodex.protocol.exception.packet.ErrorPacket;
import com.torvodex.umtv.simplexmpp.protocol.ModuleAPI;
import com.torvodex.umtv.simplexmpp.protocol.common.packet.CommonInfoPacket;
import com.torvodex.umtv.simplexmpp.protocol.common.provider.CommonInfoProvider;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.provider.ProviderManager;

/**
 * Base of the modules that speak the generic operate request (OrgAPI, ProfileAPI). It registers
 * the operate reply provider and hands each request's result on with the reply's items.
 */
public abstract class CommonInfoHandlerAPI extends ModuleAPI {

	/**
	 * Runs the modules' slow follow-up work (storing a full person set and announcing it) off the
	 * connection's thread.
	 */
	protected static final ExecutorService cachedThreadPool = Executors.newCachedThreadPool();

	/**
	 * Sends the request. A CommonInfoPacket reply reports success with the reply's item list as
	 * the data; any other outcome reports failure with the reply (null on timeout or when not
	 * connected, an error IQ otherwise, whose error.star detail is made its error) and no data.
	 */
	@Override
	public void interactWithServer(Stanza packet, final OnInteractResult result) {
		super.interactWithServer(packet, new OnInteractResult() {
			@Override
			public void onResult(boolean isSuccess, Stanza reply, Object obj) {
				if (isSuccess && reply instanceof CommonInfoPacket) {
					result.onResult(true, reply, ((CommonInfoPacket) reply).getItems());
				} else {
					ErrorPacket.attach(reply);
					result.onResult(false, reply, null);
				}
			}
		});
	}

	@Override
	protected Class getFilter() {
		// Replies come back through interactWithServer; the server pushes no operate requests.
		return null;
	}

	@Override
	protected void register() {
		ProviderManager.addIQProvider(getElement(), getNameSpace(), new CommonInfoProvider());
	}

	@Override
	protected String getElement() {
		return CommonInfoPacket.ELEMENT;
	}

	@Override
	protected String getNameSpace() {
		return CommonInfoPacket.NAMESPACE;
	}

	@Override
	protected void handlerPacket(Stanza packet) {
	}
}
