package app.state;

/**
 * State Change Information
 */
public final class StateChange {
}
