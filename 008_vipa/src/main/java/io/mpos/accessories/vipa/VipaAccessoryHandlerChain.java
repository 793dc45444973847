package io.mpos.accessories.vipa;

import io.mpos.accessories.vipa.obfuscated.ExpectedResponse;
import io.mpos.accessories.vipa.obfuscated.ResponseMatcher;
import io.mpos.accessories.vipa.obfuscated.VipaCommandModule;
import io.mpos.accessories.vipa.obfuscated.VipaResponse;
import io.mpos.errors.ErrorType;
import io.mpos.logger.Log;
import io.mpos.shared.errors.DefaultMposError;

import java.util.Deque;
import java.util.Iterator;
import java.util.concurrent.LinkedBlockingDeque;

/**
 * Routes terminal responses to registered command modules. All access to the handler deque is
 * guarded by synchronizing on it. The deque keeps insertion order, with the newest entry last.
 */
public class VipaAccessoryHandlerChain {
    //the connection is used to match the incoming response to a handler's contract.
    private ResponseMatcher connection;
    //we use a dequeue to allow iterating the handlers in reverse order.
    private final Deque<HandlerEntry> handlers = new LinkedBlockingDeque<>();

    public VipaAccessoryHandlerChain(ResponseMatcher connection) {
        this.connection = connection;
    }

    /**
     * Registers a handler that stays until it is removed or the terminal disconnects. start() runs
     * after the entry is queued and outside the lock, so a response to what it sends finds the
     * handler already registered.
     */
    public final void addHandler(VipaCommandModule handler){
        String addMessage = "request to add handler "+handler;
        synchronized (this.handlers) {
            handlers.add(new HandlerEntry(false, handler));
        }
        handler.start();
        String countMessage = "now having "+handlers.size()+" handler active";
    }

    /**
     * Like addHandler, but the entry is also dropped by removeOneShotHandlers.
     */
    public final void addOneShotHandler(VipaCommandModule handler){
        String addMessage = "request to add handler "+handler;
        synchronized (this.handlers) {
            handlers.add(new HandlerEntry(true, handler));
        }
        handler.start();
        String countMessage = "now having "+handlers.size()+" handler active";
    }

    /**
     * onComplete is called even if the handler was never added. Removal matches on handler
     * equality through HandlerEntry.equals and ignores the one-shot flag.
     */
    public final void removeHandler(VipaCommandModule handler){
        String removeMessage = "request to remove handler "+handler;
        synchronized (this.handlers) {
            handler.onComplete();
            handlers.remove(new HandlerEntry(handler));
        }
        String countMessage = "now having "+handlers.size()+" handler active";
    }

    /**
     * Fails and completes every handler, oldest first, and then empties the chain. Every handler
     * receives the same error instance.
     */
    public final void handleDisconnect() {
        DefaultMposError error = new DefaultMposError(ErrorType.ACCESSORY_ERROR, "Terminal disconnected");
        synchronized (this.handlers) {
            for(HandlerEntry handler : this.handlers) {
                handler.getHandler().onFailure(error);
                handler.getHandler().onComplete();
            }
            this.handlers.clear();
        }
        String countMessage = "now having "+handlers.size()+" handler active";
    }

    /**
     * Completes and drops only the one-shot entries. Persistent entries keep their order.
     */
    public final void removeOneShotHandlers() {
        synchronized (this.handlers) {
            Iterator<HandlerEntry> entries = handlers.iterator();
            while(entries.hasNext()) {
                HandlerEntry entry = entries.next();
                if (entry.isOneShot()) {
                    entry.getHandler().onComplete();
                    entries.remove();
                }
            }
        }
        String countMessage = "now having "+handlers.size()+" handler active";
    }

    //we try to find the last added entry that fits to the incoming message. This way
    //handlers added later can supersede "older" ones, which is helpful for easily extending already existing handlers.
    public final void dispatchResponse(VipaResponse response) {
        // Error responses are not matched against contracts. They go only to the most recently
        // added handler.
        synchronized (this.handlers) {
            if (response.isSuccess()) {
                ExpectedResponse expectedResponse;
                //we iterate in reverse order, since the latest added handler is the most likely
                //one to handle this request that just arrived.
                boolean handled = false;
                for(Iterator<HandlerEntry> it=this.handlers.descendingIterator();it.hasNext();)
                {
                    VipaCommandModule handler=it.next().getHandler();
                    // A null match means this handler does not expect this response, so the next
                    // older handler is tried.
                    if((expectedResponse=this.connection.findMatchingResponse(handler, response))==null) {
                        continue;
                    }
                    String dispatchMessage = "dispatching response to handler " + handler;
                    //handler has a matching response, so lets give it to it
                    handler.handleResponse(response, expectedResponse);
                    handled = true;
                    if(!response.isUnsolicited()) {
                        //this was no unsolicited response,
                        //so we can be sure that this was a response to the request of this handler, so we don't have to continue
                        break;
                    }
                }
                if (!handled) {
                    Log.w("VipaAccessoryHandlerChain", "a response message arrived but no matching handler found for it");
                }
            } else {
                // With an empty chain the error is only logged and is otherwise dropped.
                if(this.handlers.size() > 0) {
                    handlers.descendingIterator().next().getHandler().handleError(response);
                } else {
                    Log.w("VipaAccessoryHandlerChain", "an error message occurred but no handler to deliver it to");
                }
            }
        }
    }

    /**
     * Wraps a handler with its one-shot flag. Equality and hash use the handler alone, so a lookup
     * entry built with the one-argument constructor finds either kind.
     */
    private final class HandlerEntry {
        private boolean oneShot;
        private VipaCommandModule handler;

        /**
         * Lookup-only form. oneShot defaults to false, which equals ignores.
         */
        public HandlerEntry(VipaCommandModule handler) {
            this.handler = handler;
        }

        public HandlerEntry(boolean oneShot, VipaCommandModule handler) {
            this.oneShot = oneShot;
            this.handler = handler;
        }

        public final boolean isOneShot() {
            return this.oneShot;
        }

        public final VipaCommandModule getHandler() {
            return this.handler;
        }

        @Override
        public final boolean equals(Object o) {
            if (this == o) { return true; }
            if (o == null || getClass() != o.getClass()) {
                return false;
            } else {
                HandlerEntry that = (HandlerEntry) o;
                return this.handler.equals(that.handler);
            }
        }

        @Override
        public final int hashCode() {
            return this.handler.hashCode();
        }
    }
}
