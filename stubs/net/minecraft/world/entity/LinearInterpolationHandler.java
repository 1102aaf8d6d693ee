// Stand-in for an InterpolationHandler that moves in equal steps.
package net.minecraft.world.entity;

public class LinearInterpolationHandler extends InterpolationHandler {
    public static InterpolationHandler create(Entity entity, int steps) {
        return new LinearInterpolationHandler();
    }
}
