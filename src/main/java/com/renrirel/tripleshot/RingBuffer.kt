/*
 * Fixed-capacity circular buffer keeping the newest bufferSize items and overwriting the oldest
 * once full. get and the iterator index from the oldest item, found just after tail when full,
 * else at slot 0.
 */
package com.renrirel.tripleshot

import java.util.concurrent.atomic.AtomicInteger

class RingBuffer<T>(val bufferSize: Int) : Iterable<T>, Cloneable {
    private val arr = arrayOfNulls<Any>(bufferSize)
    private var tail = -1
    var size = 0
        private set

    public override fun clone(): Any = super.clone()

    /**
     * Example: with capacity 3, after adding 1, 2, 3, 4, tail is 0, so head is 1 and get yields 2,
     * 3, 4.
     */
    private fun getHead() = if (size == arr.size) ((tail + 1) % size) else {
        0
    }

    fun add(item: T) {
        tail = (tail + 1) % arr.size
        arr[tail] = item
        if (size < arr.size) {
            size++
        }
    }

    operator fun get(index: Int): T {
        if (size == 0 || index >= size || index < 0) {
            throw IndexOutOfBoundsException(index.toString())
        }
        return if (size == arr.size) {
            arr[(getHead() + index) % arr.size] as T
        }
        else {
            arr[index] as T
        }
    }

    override fun iterator(): Iterator<T> {
        return object : Iterator<T> {
            private val index = AtomicInteger(0)

            override fun hasNext(): Boolean = index.get() < size

            override fun next(): T = get(index.getAndIncrement())
        }
    }
}
