package app.buffer2;

import java.util.AbstractList;
import java.util.NoSuchElementException;
import java.util.Queue;

/**
 * Circular queue. head is the oldest slot, and tail is where the next element goes, (head + count)
 * % length. Every public access synchronizes on lock.
 */
public class RingBuffer<E>  extends AbstractList<E>  implements Queue<E>
    {
        protected final int maxGrowth;
        protected final Object lock;

        protected int count; // the number of elements in the buffer
        protected int head; // head index
        protected int tail; // tail index
        protected Object[] elements; // elements array


        public RingBuffer(int capacity, int maxGrowth, Object lock)
        {
            // Without an external lock, the buffer locks on itself.
            this.lock = lock==null?this:lock;
            // A value of 0 or less means the capacity is fixed, and offer returns false when full.
            this.maxGrowth = maxGrowth;
            this.elements = new Object[capacity];
        }

        /**
         * Add an element to the tail of the queue.
         *
         * @param e a element
         * @return true if the element was added.
         */
        @Override
        public boolean add(E e)
        {
            if (!offer(e))
                throw new IllegalStateException("Full");
            return true;
        }

        @Override
        public void clear()
        {
            synchronized (lock)
            {
                count = 0;
                head = 0;
                tail = 0;
            }
        }

        @Override
        public E element()
        {
            synchronized (lock)
            {
                if (isEmpty())
                    throw new NoSuchElementException();
                return elementAt(head);
            }
        }

        /**
         * Get at element in the ring buffer by index
         *
         * @param i The index
         * @return The element at the index
         */
        @Override
        public E get(int i)
        {
            synchronized (lock)
            {
                if (i < 0 || i >= count)
                    throw new IndexOutOfBoundsException("!(0<" + i + "<=" + count + ")");
                return peekAt(i);
            }
        }

        /**
         * Check if buffer is empty
         *
         * @return true if the buffer is empty
         */
        @Override
        public boolean isEmpty()
        {
            synchronized (lock)
            {
                return count == 0;
            }
        }

        /**
         * Get at element in the ring buffer by index
         *
         * @param i The index from the head to look
         * @return The element at the index
         */
        public E peekAt(int i)
        {
            // There is no lock and no bounds check. The caller must hold lock and pass 0 <= i <
            // count.
            return elementAt((head + i) % elements.length);
        }

        /**
         * Provide a method to grow the buffer if there is no room. May be overridden.
         *
         * @return True if the method was able to grow the buffer.
         */
        protected boolean grow()
        {
            synchronized (lock)
            {
                // grow is called only when count == elements.length, so tail equals head.
                if (maxGrowth <= 0)
                    return false;

                // enlarge the capacity by maxGrowth
                Object[] old = elements;
                Object[] n = new Object[old.length + maxGrowth];

                // Copy elements from head to end of old array
                int head_end = old.length - head;
                // Example: length 4, full, head 2. old[2..3] goes to n[0..1], then old[0..1] goes
                // to n[2..3], giving head 0 and tail 4.
                if (head_end > 0)
                    System.arraycopy(old, head, n, 0, head_end);

                // Copy elements from before head
                if (head != 0)
                    System.arraycopy(elements, 0, n, head_end, tail);

                // Swap the arrays
                elements = n;
                // After the copy the oldest element sits at 0, and count elements follow.
                head = 0;
                tail = count;

                return true;
            }
        }

        /**
         * Add an element to the tail of the queue
         *
         * @param e a element
         * @return true if the element was added.
         */
        @Override
        public boolean offer(E e)
        {
            synchronized (lock)
            {
                return addTail(e);
            }
        }

        @Override
        public E peek()
        {
            synchronized (lock)
            {
                if (count == 0)
                    return null;
                return elementAt(head);
            }
        }

        /**
         * Retrieve and remove the element at the head of the queue.
         *
         * @return the head of the queue
         */
        @Override
        public E poll()
        {
            synchronized (lock)
            {
                if (count == 0)
                    return null;
                return removeHead();
            }
        }

        @Override
        public E remove()
        {
            synchronized (lock)
            {
                if (count == 0)
                    throw new NoSuchElementException();
                return removeHead();
            }
        }

        @Override
        public E set(int index, E e)
        {
            synchronized (lock)
            {
                if (index < 0 || index >= count)
                    throw new IndexOutOfBoundsException("!(0<" + index + "<=" + count + ")");

                // head + index is below twice the length, so one subtraction wraps it. Example:
                // length 4, head 3, index 2 gives slot 1.
                int slot = head + index;
                if (slot >= elements.length)
                    slot -= elements.length;
                E old = elementAt(slot);

                elements[slot] = e;
                return old;
            }
        }

        /**
         * @return The size of the ring buffer
         */
        @Override
        public int size()
        {
            synchronized (lock)
            {
                return count;
            }
        }

        /**
         * The caller must hold lock. Grows first when full, and returns false if it cannot.
         */
        private boolean addTail(E e)
        {
            if (count == elements.length)
            {
                if (!grow())
                    return false;
            }
            count++;
            elements[tail++] = e;
            // tail wraps to 0 rather than reaching the array length.
            if (tail == elements.length)
                tail = 0;
            return true;
        }

        private E elementAt(int i)
        {
            return (E)elements[i];
        }

        private E removeHead()
        {
            E e = elementAt(head);
            // The slot is cleared so the removed element is no longer referenced.
            elements[head] = null;
            count--;
            if (++head == elements.length)
                head = 0;
            return e;
        }

        @Override
        public void add(int k, E e)
        {
            synchronized (lock)
            {
                if (k < 0 || k > count)
                    throw new IndexOutOfBoundsException("!(0<" + k + "<=" + count + ")");

                // Capacity is ensured before any shifting, so the hole always fits.
                if (count == elements.length)
                {
                    if (!grow())
                        throw new IllegalStateException("Full");
                }
                // Inserting at the end is a plain append. The nested synchronized call reenters
                // the same lock.
                if (k == count)
                    add(e);
                else
                {
                    // Make a hole
                    int slot = head + k;
                    if (slot >= elements.length)
                        slot -= elements.length;
                    count++;
                    if (++tail == elements.length)
                        tail = 0;
                    // The hole is in the unwrapped run before tail, so one shift right is enough.
                    if (slot < tail)
                    {
                        System.arraycopy(elements, slot, elements, slot + 1, tail - slot - 1);
                        elements[slot] = e;
                    }
                    else
                    {
                        // Wrapped case: the front run moves right by one, and the last array slot
                        // wraps to index 0. Example: length 5, head 3, items a,b,c in slots 3,4,0,
                        // insert at k=1. The result is a,e,b,c in slots 3,4,0,1.
                        if (tail > 0)
                        {
                            System.arraycopy(elements, 0, elements, 1, tail - 1);
                            elements[0] = elements[elements.length - 1];
                        }
                        System.arraycopy(elements, slot, elements, slot + 1, elements.length - slot - 1);
                        elements[slot] = e;
                    }
                }
            }
        }

        @Override
        public E remove(int k)
        {
            synchronized (lock)
            {
                if (k < 0 || k >= count)
                    throw new IndexOutOfBoundsException("!(0<" + k + "<=" + count + ")");

                // The modulo maps the logical index to the array slot in the same way as peekAt.
                int slot = (head + k) % elements.length;
                E e = elementAt(slot);

                // Compact
                if (slot < tail)
                {
                    System.arraycopy(elements, slot + 1, elements, slot, tail - slot);
                    tail--;
                    count--;
                }
                else
                {
                    // Wrapped case: elements after slot shift left to the array end, and slot 0
                    // wraps to the last index. Example: length 5, head 3, four items in slots
                    // 3,4,0,1, remove k=0. Afterwards tail is 1.
                    System.arraycopy(elements, slot + 1, elements, slot, elements.length - slot - 1);
                    if (tail > 0)
                    {
                        elements[elements.length - 1] = elements[0];
                        System.arraycopy(elements, 1, elements, 0, tail - 1);
                        tail--;
                    }
                    else
                        tail = elements.length - 1;
                    count--;
                }

                return e;
            }
        }
    }
