/*
 * Drives TimedLease with a fake clock: the supplier reads the field now, so each test moves time
 * by changing it.
 */
package app.keys;

import static org.junit.Assert.*;

import org.junit.Test;

public class TimedLeaseTest {
    private long now = 1000;
    private final TimedLease lease = new TimedLease(() -> now);
    private final Object first = new Object();
    private final Object second = new Object();

    @Test
    public void refusesOthersWhileHeldAndDuringTheCooldown() {
        assertTrue(lease.tryAcquire(first));
        assertFalse(lease.tryAcquire(second));
        assertFalse(lease.release(second, 0));
        // Only the owner can release; release(first, 500) at time 1000 starts a cooldown that ends
        // at 1500.
        assertTrue(lease.release(first, 500));
        assertFalse(lease.isOwnedBy(first));
        now += 499;
        // At 1499 the lease still refuses; at 1500 it accepts the new owner.
        assertFalse(lease.tryAcquire(second));
        now += 1;
        assertTrue(lease.tryAcquire(second));
        assertTrue(lease.isOwnedBy(second));
    }

    @Test(expected = IllegalStateException.class)
    public void failsWhenHeldPastTwentySeconds() {
        lease.tryAcquire(first);
        // When the lease has been held 20001 ms past acquisition, the next tryAcquire throws
        // instead of refusing.
        now += 20001;
        lease.tryAcquire(second);
    }
}
