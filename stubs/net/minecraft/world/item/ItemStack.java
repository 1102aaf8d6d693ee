// Stand-in for Minecraft's ItemStack: a count of one item, with the damage it has taken.
package net.minecraft.world.item;

import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Blocks;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack(Blocks.AIR, 0);

    private final Item item;
    private int count;
    private int damage;

    public ItemStack(ItemLike item) {
        this(item, 1);
    }

    public ItemStack(ItemLike item, int count) {
        this.item = item.asItem();
        this.count = count;
    }

    public Item getItem() {
        return item;
    }

    public int getCount() {
        return count;
    }

    public void grow(int amount) {
        count += amount;
    }

    public boolean isEmpty() {
        return count <= 0 || item == Blocks.AIR.asItem();
    }

    public boolean is(TagKey<Item> tag) {
        return !isEmpty() && item.tags().contains(tag);
    }

    public boolean isDamageableItem() {
        return item.getMaxDamage() > 0;
    }

    /** The stack breaks, and is used up, when its damage reaches the item's durability. */
    public void hurtAndBreak(int amount, LivingEntity entity, EquipmentSlot slot) {
        damage += amount;
        if (damage >= item.getMaxDamage()) {
            count = 0;
        }
    }

    @Override
    public String toString() {
        return count + " " + item;
    }
}
