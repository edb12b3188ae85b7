package com.huawei.animation.physical2;

/**
 * A spring node that carries a value and the velocity it moves at.
 */
public class SpringValueNode extends SpringNode {
    private float value;
    /**
     * Zero until resetNode is called, because the constructor sets only the value.
     */
    private float velocity;

    /**
     * Creates the node at rest.
     *
     * @param index its index in the chain
     * @param value its start value
     */
    public SpringValueNode(int index, float value) {
        super(index);
        this.value = value;
    }

    /**
     * Gets the node's value.
     *
     * @return the value
     */
    public float getValue() {
        return value;
    }

    /**
     * Gets the node's velocity.
     *
     * @return the velocity
     */
    public float getVelocity() {
        return velocity;
    }

    /**
     * Restarts the node from a value and a velocity.
     *
     * @param value the new value
     * @param velocity the new velocity
     */
    public void resetNode(float value, float velocity) {
        // Value and velocity are set together, so a restart never keeps the old velocity.
        this.value = value;
        this.velocity = velocity;
    }
}
