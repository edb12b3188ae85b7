/*
 * Start task with all base behaviour; the manager creates it for type 0.
 */
package app.starttask;

final class NormalStartTask extends AbstractStartTask
{
    NormalStartTask(int type) {
        super(type);
    }
}
