// Stand-in for Minecraft's Player: abilities, a 36-slot inventory whose first slot is the main
// hand, sneaking, and dropping items at the feet.
package net.minecraft.world.entity.player;

import java.util.Arrays;

import net.minecraft.util.Prediction;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class Player extends LivingEntity {
    private final Abilities abilities = new Abilities();
    private final Inventory inventory = new Inventory();
    private boolean shiftKeyDown;

    protected Player(EntityType<? extends Player> type, Level level) {
        super(type, level);
    }

    public Abilities getAbilities() {
        return abilities;
    }

    public Inventory getInventory() {
        return inventory;
    }

    public ItemStack getMainHandItem() {
        // The main hand is always slot 0, not the game's selected slot.
        return inventory.items[0];
    }

    public boolean isShiftKeyDown() {
        return shiftKeyDown;
    }

    public void setShiftKeyDown(boolean shiftKeyDown) {
        this.shiftKeyDown = shiftKeyDown;
    }

    public boolean isCreative() {
        return abilities.instabuild;
    }

    public void drop(ItemStack stack, boolean throwRandomly, Prediction prediction) {
        // Both flags are ignored, and the item appears motionless at the feet.
        level().addFreshEntity(new ItemEntity(level(), getX(), getY(), getZ(), stack));
    }

    public static final class Abilities {
        public boolean instabuild;
    }

    public static final class Inventory {
        private static final int MAX_STACK = 64;
        private final ItemStack[] items = new ItemStack[36];

        private Inventory() {
            Arrays.fill(items, ItemStack.EMPTY);
        }

        public ItemStack getItem(int slot) {
            return items[slot];
        }

        public void setItem(int slot, ItemStack stack) {
            items[slot] = stack;
        }

        /** Adds onto a stack of the same undamageable item with room, else into the first empty slot. */
        public boolean add(ItemStack stack) {
            // The first slot that is empty or fits the whole stack wins. The game fills matching
            // stacks first and splits any overflow.
            for (int slot = 0; slot < items.length; slot++) {
                ItemStack held = items[slot];
                if (held.isEmpty()) {
                    items[slot] = stack;
                    return true;
                }
                if (held.getItem() == stack.getItem() && !held.isDamageableItem() && held.getCount() + stack.getCount() <= MAX_STACK) {
                    held.grow(stack.getCount());
                    return true;
                }
            }
            return false;
        }
    }
}
