/*
 * Keeps one static, client-wide table of per-slot countdowns in wall-clock milliseconds, keyed by
 * slot index, which other code starts, cancels and queries. Slot drawing code sets
 * currentRenderingSlot around each slot so a cooldown query can tell which slot it is for, and
 * tick drops entries whose end time has passed.
 */
package com.galriren.client;

import java.util.HashMap;
import java.util.Map;

public final class ImmersiveSlotCooldownTracker {
    private ImmersiveSlotCooldownTracker() {
    }

    /**
     * -1 means no slot is being drawn; readers only act on a non-negative index.
     */
    public static int currentRenderingSlot = -1;
    // slot index -> { start time, end time } in milliseconds
    private static final Map<Integer, long[]> slotCooldowns = new HashMap<>();

    public static void schedule(int slotIndex, long durationMs) {
        // A running countdown is never restarted, so scheduling a slot again keeps its original
        // start and end.
        if (slotCooldowns.containsKey(slotIndex))
            return;
        long now = System.currentTimeMillis();
        slotCooldowns.put(slotIndex, new long[] { now, now + durationMs });
    }

    public static void remove(int slotIndex) {
        slotCooldowns.remove(slotIndex);
    }

    public static void clear() {
        slotCooldowns.clear();
    }

    public static boolean isOnCooldown(int slotIndex) {
        long[] times = slotCooldowns.get(slotIndex);
        if (times == null)
            return false;
        return System.currentTimeMillis() < times[1];
    }

    public static float getCooldownPercent(int slotIndex) {
        long[] times = slotCooldowns.get(slotIndex);
        if (times == null)
            return 0f;
        long now = System.currentTimeMillis();
        long remaining = times[1] - now;
        long total = times[1] - times[0];
        if (remaining <= 0 || total <= 0)
            return 0f;
        // Fraction still to run: start 0, end 1000, now 250 gives 750/1000 = 0.75; an expired or
        // zero-length entry gives 0.
        return Math.min(1f, (float) remaining / total);
    }

    public static void tick() {
        long now = System.currentTimeMillis();
        slotCooldowns.entrySet().removeIf(e -> now >= e.getValue()[1]);
    }
}
