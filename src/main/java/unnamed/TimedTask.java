/*
 * Ties a Task to a time through DelayedTask. run delegates to the task, and toString appends the
 * task's string form.
 */
package unnamed;

public final class TimedTask extends DelayedTask {
    public final Task task;

    public TimedTask(long time, Task task) {
        super(time);
        this.task = task;
    }

    @Override
    public final void run() {
        this.task.run();
    }

    @Override
    public final String toString() {
        return super.toString() + this.task;
    }
}
