/*
 * Runs one deferred action picked by taskType. The actions are: applying a holder's pending
 * request, delivering a typeface to a host's consumer, forwarding an event to an owner, draining a
 * job's runnables, or passing the argument to a result consumer. target is not final because the
 * job case overwrites it with each next runnable, so a rescheduled instance resumes with the
 * runnable it stopped at. The two constructors take target and argument in different orders.
 */
package unnamed;

import android.graphics.Typeface;
import android.view.View;

public final class DispatchRunnable implements Runnable {

    public final Object argument;
    public Object target;
    public final int taskType;

    public DispatchRunnable(int i, Object target, Object argument, boolean z) {
        this.taskType = i;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final void run() {
        int i = this.taskType;
        int count = 0;
        Object argument = this.argument;
        switch (i) {
            case 0: {
                Request request = (Request) this.target;
                Holder holder = (Holder) argument;
                SessionState sessionState = holder.session;
                // The session listener is told of the detach before the new request is handled,
                // and only when both the session and its listener exist.
                if (sessionState != null) {
                    ResponseHandler responseHandler = sessionState.listener;
                    if (responseHandler != null) {
                        responseHandler.onDetached(sessionState);
                    }
                }
                View view = (View) holder.anchorView;
                // The request is handled only while the anchor view is attached to a window.
                // Otherwise currentRequest keeps its old value.
                if (view != null && view.getWindowToken() != null) {
                    if (!request.isReady()) {
                        // A request that is not ready is applied with zero sizes and false flags,
                        // and only if it has a target. Without a target, currentRequest is left
                        // unchanged.
                        if (request.target != null) {
                            request.apply(0, 0, false, false);
                            holder.currentRequest = request;
                        }
                    } else {
                        holder.currentRequest = request;
                    }
                }
                // Cleared on every path through this case, whether or not the request was applied.
                holder.pendingRequest = null;
                break;
            }
            case 1: {
                Host host = (Host) this.target;
                Typeface typeface = (Typeface) argument;
                TypefaceConsumer consumer = (TypefaceConsumer) host.consumer;
                if (consumer != null) {
                    consumer.accept(typeface);
                }
                break;
            }
            case 2:
                ((Owner) this.target).onEvent((OwnerEvent) argument);
                break;
            case 3: {
                Job job = (Job) argument;
                ResourceBase resourceBase = job.base;
                // after 16 tasks, hands the job back once the dispatcher asks it to yield
                do {
                    try {
                        ((Runnable) this.target).run();
                    } catch (Throwable th) {
                        // One runnable's exception goes to the coroutine exception handler with an
                        // empty context, and the loop still moves on to the next runnable.
                        CoroutineUtils.handleException(EmptyContext.INSTANCE, th);
                    }
                    Runnable runnableNext = job.next();
                    if (runnableNext == null) {
                        // An empty queue ends the task here without rescheduling.
                        return;
                    }
                    this.target = runnableNext;
                } while (++count < 16 || !resourceBase.shouldYield(job));
                // With 40 queued runnables and shouldYield returning true, 16 run (the first
                // target plus 15 from next()) before this point. This same instance is then
                // rescheduled with target holding the 17th.
                resourceBase.reschedule(job, this);
                break;
            }
            default:
                ((ResultConsumer) this.target).accept(argument);
                break;
        }
    }

    public DispatchRunnable(int i, Object argument, Object target) {
        this.taskType = i;
        this.argument = argument;
        this.target = target;
    }
}
