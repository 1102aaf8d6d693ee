/*
 * Simulates a felled tree as an entity that tips over for 40 ticks, hurts living entities its
 * rotating log and leaf blocks touch, and then lays those blocks on the ground along the fall
 * direction. Its server state, the anchor and the block list, comes from configure or from saved
 * data; clients see only the synced age, height, direction, visual block ids and a packed shape.
 * On the server, tick advances the age, runs the damage pass when enabled, and calls land once the
 * age reaches the fall length. If more than half of the ground along the trunk line is missing,
 * the tree is dropped as items instead of placed. land and cancelFall both end by discarding the
 * entity.
 */
package com.peltetix.realtreefelling.entity;

import com.peltetix.realtreefelling.RealTreeFellingMod;
import com.peltetix.realtreefelling.api.TreeLandCallbacks;
import com.peltetix.realtreefelling.config.TreeFellingConfig;
import com.peltetix.realtreefelling.cutting.CanopyDecayManager;
import com.peltetix.realtreefelling.cutting.FallDirection;
import com.peltetix.realtreefelling.cutting.FallenLogManager;
import com.peltetix.realtreefelling.detection.DetectedTree;
import com.peltetix.realtreefelling.physics.FallTransform;

import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.InterpolationHandler;
import net.minecraft.world.entity.LinearInterpolationHandler;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;

public final class FallingTreeEntity extends Entity {
	/**
	 * Number of ticks from the start of the fall to landing; the tilt reaches 90 degrees at this
	 * age, so the fall takes two seconds at 20 ticks per second.
	 */
	private static final int FALL_TICKS = 40;
	/**
	 * Synced so clients can compute the same tilt as the server; only the server increments it, in
	 * tick.
	 */
	private static final EntityDataAccessor<Integer> AGE = SynchedEntityData.defineId(FallingTreeEntity.class, EntityDataSerializers.INT);
	private static final EntityDataAccessor<Integer> HEIGHT = SynchedEntityData.defineId(FallingTreeEntity.class, EntityDataSerializers.INT);
	/**
	 * Holds the horizontal direction as its 2D data value, which fallDirection turns back into a
	 * Direction.
	 */
	private static final EntityDataAccessor<Integer> DIRECTION = SynchedEntityData.defineId(FallingTreeEntity.class, EntityDataSerializers.INT);
	private static final EntityDataAccessor<String> VISUAL_LOG_BLOCK = SynchedEntityData.defineId(FallingTreeEntity.class, EntityDataSerializers.STRING);
	private static final EntityDataAccessor<String> VISUAL_LEAF_BLOCK = SynchedEntityData.defineId(FallingTreeEntity.class, EntityDataSerializers.STRING);
	/**
	 * Base64 text with four bytes per block, written by encodeVisualGeometry and read back by
	 * visualBlocks.
	 */
	private static final EntityDataAccessor<String> VISUAL_GEOMETRY = SynchedEntityData.defineId(FallingTreeEntity.class, EntityDataSerializers.STRING);
	/**
	 * Server-side tree blocks with positions relative to anchor; not synced. Filled by configure
	 * or readAdditionalSaveData, and read by the damage pass, land, cancelFall and
	 * shatterIntoBlocks.
	 */
	private final List<TreeBlock> blocks = new ArrayList<>();
	/**
	 * Stump position; every block's original world position is anchor plus its relative offset.
	 */
	private BlockPos anchor = BlockPos.ZERO;
	/** Leaf damage already dealt per entity id, capped by the configured maximum. */
	private final Map<Integer, Float> leafDamageDealt = new HashMap<>();
	/**
	 * Last encoded string that visualBlocks decoded. Because it starts empty, the empty synced
	 * default returns the empty list without any decoding.
	 */
	private String decodedGeometry = "";
	private List<VisualBlock> decodedVisualBlocks = List.of();

	public FallingTreeEntity(EntityType<? extends FallingTreeEntity> type, Level level) {
		super(type, level);
		this.blocksBuilding = true;
	}

	/** Captures the detected tree geometry in the anchor's local coordinate space. */
	public void configure(DetectedTree tree, FallDirection direction) {
		this.anchor = tree.base();
		entityData.set(HEIGHT, tree.height());
		entityData.set(DIRECTION, direction.direction().get2DDataValue());
		// The visual ids are taken from the first log and the first leaf in the tree's block
		// order, with oak as the fallback when none exists.
		entityData.set(VISUAL_LOG_BLOCK, visualBlockId(tree, BlockTags.LOGS, Blocks.OAK_LOG));
		entityData.set(VISUAL_LEAF_BLOCK, visualBlockId(tree, BlockTags.LEAVES, Blocks.OAK_LEAVES));
		// Clearing first means a second configure replaces the geometry instead of adding to it.
		blocks.clear();
		for (DetectedTree.TreeBlockData data : tree.blocks())
			blocks.add(new TreeBlock(data.relative(), data.state()));
		// Encoding runs after the list is filled and throws IllegalArgumentException when any
		// offset is outside the packed range. By then the other synced fields and the block list
		// already hold the new tree.
		entityData.set(VISUAL_GEOMETRY, encodeVisualGeometry(blocks));
	}

	@Override
	protected void defineSynchedData(SynchedEntityData.Builder data) {
		// These defaults match those used by readAdditionalSaveData. A height of 2 also matches
		// the minimum that the damage and chasm checks apply.
		data.define(AGE, 0);
		data.define(HEIGHT, 2);
		data.define(DIRECTION, Direction.NORTH.get2DDataValue());
		data.define(VISUAL_LOG_BLOCK, "minecraft:oak_log");
		data.define(VISUAL_LEAF_BLOCK, "minecraft:oak_leaves");
		data.define(VISUAL_GEOMETRY, "");
	}

	/**
	 * Eases in quadratically: p = (age + partial) / 40, clamped to 0..1, and the angle is 90·p².
	 * For example, age 20 with partial 0 gives p = 0.5 and 22.5 degrees; age 40 gives 90. Partial
	 * is the fraction of a tick used for rendering between ticks.
	 */
	public float tilt(float partial) {
		final var progress = Math.clamp((entityData.get(AGE) + partial) / FALL_TICKS, 0f, 1f);
		return 90.0F * progress * progress;
	}

	public int height() { return entityData.get(HEIGHT); }
	public Direction fallDirection() { return Direction.from2DDataValue(entityData.get(DIRECTION)); }
	/**
	 * Both getters fall back to the oak default state when the synced id cannot be parsed or is
	 * not registered.
	 */
	public BlockState visualLogState() { return blockState(entityData.get(VISUAL_LOG_BLOCK), Blocks.OAK_LOG); }
	public BlockState visualLeafState() { return blockState(entityData.get(VISUAL_LEAF_BLOCK), Blocks.OAK_LEAVES); }

	/** Returns the synced tree shape, decoded again only when it changes. */
	public List<VisualBlock> visualBlocks() {
		final var encoded = entityData.get(VISUAL_GEOMETRY);
		if (!encoded.equals(decodedGeometry)) {
			decodedGeometry = encoded;
			decodedVisualBlocks = decodeVisualGeometry(encoded);
		}
		return decodedVisualBlocks;
	}

	@Override
	public void tick() {
		// On the client only position interpolation runs; age, damage and landing are handled by
		// the server alone.
		super.tick();
		if (level().isClientSide()) {
			getInterpolation().interpolate();
			return;
		}
		// The age is incremented before the damage pass, so the first damage check already uses
		// the tilt for age 1.
		final int age = entityData.get(AGE) + 1;
		entityData.set(AGE, age);

		if (TreeFellingConfig.INSTANCE.enableEntityDamage)
			checkAndApplyEntityDamage((ServerLevel) level());

		// land discards the entity on every path, so this runs once.
		if (age >= FALL_TICKS) land((ServerLevel) level());
	}

	/**
	 * Damages living entities intersecting the log and leaf blocks of the tilting tree.
	 *
	 * <p>Logs deal lethal damage; leaves deal damage capped per entity for this tree.
	 */
	private void checkAndApplyEntityDamage(ServerLevel level) {
		// Without blocks, such as an entity that was never configured, no damage is dealt.
		if (blocks.isEmpty()) return;
		final int age = entityData.get(AGE);
		// Same curve as tilt(0), computed from the server age without a partial tick.
		final float progress = Math.clamp(age / (float) FALL_TICKS, 0f, 1f);
		final float tiltDeg = 90.0F * progress * progress;
		final double tiltRad = Math.toRadians(tiltDeg);
		final double cosTilt = Math.cos(tiltRad);
		final double sinTilt = Math.sin(tiltRad);
		final Direction direction = fallDirection();
		// Broad phase: every entity the tree could reach during its fall.
		final int maxH = Math.max(2, height());
		final AABB searchBox = new AABB(anchor)
			.inflate(maxH + 4);
		final List<LivingEntity> candidateEntities = level.getEntitiesOfClass(LivingEntity.class, searchBox,
			e -> e.isAlive() && !e.isSpectator()
		);
		if (candidateEntities.isEmpty()) return;
		final Set<LivingEntity> logHits = new HashSet<>();
		final Set<LivingEntity> leafHits = new HashSet<>();
		// Narrow phase: rotate each log and leaf block through the current tilt
		// and test its box against the candidates.
		for (final TreeBlock treeBlock : blocks) {
			final BlockPos rel = treeBlock.relative;
			// Blocks that are neither logs nor leaves deal no damage here, but land still places
			// them.
			final boolean isLog = treeBlock.state.is(BlockTags.LOGS);
			final boolean isLeaf = treeBlock.state.is(BlockTags.LEAVES);
			if (!isLog && !isLeaf) continue;
			// The offset from the stump is in world axes; this turns it into the local frame, the
			// inverse of the local-to-world mapping below.
			final double localX;
			final double localZ;
			switch (direction) {
				// For NORTH, relative (1, 0, 2) becomes local (2, -1). At zero tilt the mapping
				// below gives back world offset (1, 2), which shows the two switches are inverses.
				// The default branch handles WEST.
				case NORTH -> { localX = rel.getZ(); localZ = -rel.getX(); }
				case SOUTH -> { localX = -rel.getZ(); localZ = rel.getX(); }
				case EAST -> { localX = -rel.getX(); localZ = -rel.getZ(); }
				default -> { localX = rel.getX(); localZ = rel.getZ(); }
			}
			final double localY = rel.getY() + 0.5D;
			// A rotation in the local X/Y plane by the tilt angle, where local -X is the side the
			// trunk tips toward. Y gets +0.5 so the rotation uses the block's centre height.
			final double x1 = localX * cosTilt - localY * sinTilt;
			// Worked case at 90 degrees: a log at relative Y 3 straight above the stump has localY
			// 3.5, which gives x1 = -3.5 and y1 = 0. It now lies 3.5 blocks out at the stump's
			// base height.
			final double y1 = localX * sinTilt + localY * cosTilt;
			final double z1 = localZ;
			final double worldOffsetX;
			final double worldOffsetZ;
			switch (direction) {
				case NORTH -> { worldOffsetX = -z1; worldOffsetZ = x1; }
				case SOUTH -> { worldOffsetX = z1; worldOffsetZ = -x1; }
				case EAST -> { worldOffsetX = -x1; worldOffsetZ = -z1; }
				default -> { worldOffsetX = x1; worldOffsetZ = z1; }
			}
			// 0.5 is added only on X and Z to centre the block horizontally; y1 is already
			// measured to the block's centre.
			final double worldX = anchor.getX() + 0.5D + worldOffsetX;
			final double worldY = anchor.getY() + y1;
			final double worldZ = anchor.getZ() + 0.5D + worldOffsetZ;
			// A half-size of 0.55 makes each box 1.1 blocks wide, so boxes of neighbouring blocks
			// overlap slightly and leave no gaps between them.
			final AABB blockAABB = new AABB(
				worldX - 0.55D, worldY - 0.55D, worldZ - 0.55D,
				worldX + 0.55D, worldY + 0.55D, worldZ + 0.55D
			);
			for (final LivingEntity entity : candidateEntities) {
				if (!entity.isAlive()) continue;
				// Creative players are never hurt. Other players and mobs are hurt only when their
				// own config flag is set.
				final boolean canDamage = entity instanceof ServerPlayer player
					? (!player.isCreative() && TreeFellingConfig.INSTANCE.enablePlayerDamage)
					: TreeFellingConfig.INSTANCE.enableMobDamage;
				if (!canDamage) continue;
				if (!entity.getBoundingBox().intersects(blockAABB)) continue;
				// An entity touched by both log and leaf blocks ends up in both sets; the leaf
				// loop skips it later.
				if (isLog) logHits.add(entity);
				else leafHits.add(entity);
			}
		}
		for (final LivingEntity entity : logHits) {
			if (!entity.isAlive()) continue;
			// Clearing the invulnerability cooldown lets the log hit land even when the entity was
			// hurt very recently. A log can hit again on each tick that it still overlaps the
			// entity.
			entity.setInvulnerableTime(0);
			entity.hurtServer(level, level.damageSources().fallingBlock(this), 1000.0F);
		}
		// Leaf damage is capped per entity for this tree.
		final TreeFellingConfig config = TreeFellingConfig.INSTANCE;
		// Negative config values are clamped to zero, and zero for either value turns leaf damage
		// off.
		final float leafDamage = (float) Math.max(0.0D, config.leafEntityDamage);
		final float leafCap = (float) Math.max(0.0D, config.maximumEntityDamage);
		if (leafDamage <= 0.0F || leafCap <= 0.0F) return;
		for (final LivingEntity entity : leafHits) {
			if (!entity.isAlive() || logHits.contains(entity)) continue;
			// Keyed by entity id and kept for this entity's lifetime, so the cap applies per tree.
			// For example, with damage 2 and a cap of 5, successive ticks deal 2, 2, 1 and then
			// nothing.
			final float already = leafDamageDealt.getOrDefault(entity.getId(), 0.0F);
			final float remaining = leafCap - already;
			if (remaining <= 0.0F) continue;
			final float amount = Math.min(leafDamage, remaining);
			// Only successful hits count toward the cap.
			if (entity.hurtServer(level, level.damageSources().fallingBlock(this), amount))
				leafDamageDealt.merge(entity.getId(), amount, Float::sum);
		}
	}

	private void land(ServerLevel level) {
		final Direction direction = fallDirection();
		// A chasm skips all placement: the blocks become items at one spot, and neither the impact
		// sound nor the land callbacks run.
		if (isFallingIntoChasm(level, direction)) {
			shatterIntoBlocks(level, direction);
			discard();
			return;
		}
		// Positions where blocks were actually placed, reported to the land callbacks.
		final List<BlockPos> placedLogs = new ArrayList<>();
		final List<BlockPos> placedLeaves = new ArrayList<>();
		for (final TreeBlock treeBlock : blocks) {
			final BlockPos r = treeBlock.relative;
			final boolean leaf = treeBlock.state.is(BlockTags.LEAVES);
			final BlockPos destination = FallTransform.landedPosition(anchor, r, direction);
			if (leaf) {
				final BlockPos leafAt = placeOrBreakLeaf(level, destination, r, direction, treeBlock.state);
				if (leafAt != null) placedLeaves.add(leafAt);
			} else {
				// Non-log, non-leaf blocks also go through this branch. rotateLogTowardFall leaves
				// them unchanged, and they are neither registered nor reported as logs.
				final BlockState existing = level.getBlockState(destination);
				final BlockState landedState = rotateLogTowardFall(treeBlock.state, direction);
				// An occupied landing spot means the block becomes an item of its original block
				// when dropUnplaceableBlocks is set; otherwise it is lost.
				if (existing.isAir() || existing.canBeReplaced()) {
					level.setBlock(destination, landedState, Block.UPDATE_ALL);
					if (landedState.is(BlockTags.LOGS)) {
						FallenLogManager.register(level, destination);
						placedLogs.add(destination.immutable());
					}
				} else if (TreeFellingConfig.INSTANCE.dropUnplaceableBlocks) Block.popResource(level, destination, new ItemStack(treeBlock.state.getBlock()));
			}
		}
		// Impact sound about halfway along the fallen trunk.
		final BlockPos impactPos = anchor.offset(direction.getStepX() * Math.max(1, height() / 2), 0,
			direction.getStepZ() * Math.max(1, height() / 2));
		level.playSound(null, impactPos, RealTreeFellingMod.TREE_FALL_IMPACT, SoundSource.BLOCKS, 1.6F,
			0.9F + level.getRandom().nextFloat() * 0.2F);
		// The callbacks run while the entity is still present, and receive only the positions
		// actually filled.
		TreeLandCallbacks.fire(level, anchor, direction, placedLogs, placedLeaves);
		discard();
	}

	/** Removes the tree before it lands; its blocks stand again where they stood, in the spots still free. */
	public void cancelFall(ServerLevel level) {
		// Each block returns in its original state at anchor plus offset. A block whose spot is
		// taken is neither placed nor dropped.
		for (final TreeBlock treeBlock : blocks) {
			final BlockPos at = anchor.offset(treeBlock.relative);
			if (isReplaceable(level, at)) level.setBlock(at, treeBlock.state, Block.UPDATE_ALL);
		}
		discard();
	}

	/**
	 * Places a leaf as a decaying state at or near its landing spot, or drops debris.
	 * Returns the placed position, or null when nothing was placed.
	 */
	private BlockPos placeOrBreakLeaf(ServerLevel level, BlockPos destination, BlockPos relative,
	                                  Direction direction, BlockState leaf) {
		// Optionally break about half of the canopy on impact.
		if (TreeFellingConfig.INSTANCE.breakLeavesOnImpact && isImpactCanopyHalf(relative)) {
			dropLeafDebris(level, destination, leaf);
			return null;
		}
		// Earlier placements in the same land call change the world, so a leaf aimed at a spot
		// that is already filled drifts to a neighbour.
		final BlockPos placeAt = findFlatCrownSpot(level, destination, direction);
		if (placeAt != null) {
			final BlockState decaying = CanopyDecayManager.decayingState(leaf);
			// UPDATE_CLIENTS only: no neighbour updates for the decaying leaf.
			level.setBlock(placeAt, decaying, Block.UPDATE_CLIENTS);
			// Staggered decay so the crown does not vanish all at once.
			final int delay = 100 + level.getRandom().nextInt(300);
			CanopyDecayManager.schedule(level, placeAt, delay);
			return placeAt.immutable();
		}
		// No free spot: drop debris if configured, otherwise the leaf is lost.
		if (TreeFellingConfig.INSTANCE.dropUnplaceableBlocks) dropLeafDebris(level, destination, leaf);
		return null;
	}

	/**
	 * Finds a free spot for a crown block: the preferred position, then its
	 * sideways, forward, backward and diagonal neighbours, then one block up.
	 * Returns null when none of them is free.
	 */
	private static BlockPos findFlatCrownSpot(ServerLevel level, BlockPos preferred, Direction fallDirection) {
		// Worked case for a fall EAST (fx = 1, fz = 0): the order is north, south, east, west,
		// then the diagonals (1,-1), (-1,1), (-1,-1), (1,1), and finally one block up.
		if (isReplaceable(level, preferred)) return preferred;
		// Drift sideways first and only go up as the last resort.
		final int fx = fallDirection.getStepX();
		final int fz = fallDirection.getStepZ();
		final int[][] offsets = {
			{fz, 0, -fx}, {-fz, 0, fx}, {fx, 0, fz},
			{-fx, 0, -fz}, {fz + fx, 0, -fx + fz}, {-fz - fx, 0, fx - fz},
			{fz - fx, 0, -fx - fz}, {-fz + fx, 0, fx + fz}, {0, 1, 0}
		};
		for (final int[] o : offsets) {
			final BlockPos candidate = preferred.offset(o[0], o[1], o[2]);
			if (isReplaceable(level, candidate)) return candidate;
		}
		return null;
	}

	private static boolean isReplaceable(ServerLevel level, BlockPos pos) {
		final BlockState state = level.getBlockState(pos);
		return state.isAir() || state.canBeReplaced();
	}

	private void dropLeafDebris(ServerLevel level, BlockPos pos, BlockState leaf) {
		// Each of the three drops has an equal chance: the leaf block, a stick, or a matching log.
		final ItemStack stack = switch (level.getRandom().nextInt(3)) {
			case 0 -> new ItemStack(leaf.getBlock());
			case 1 -> new ItemStack(Items.STICK);
			default -> new ItemStack(branchLogFor(leaf.getBlock()));
		};
		Block.popResource(level, pos, stack);
	}

	private Block branchLogFor(Block leaf) {
		if (leaf == Blocks.OAK_LEAVES) return Blocks.OAK_LOG;
		if (leaf == Blocks.BIRCH_LEAVES) return Blocks.BIRCH_LOG;
		if (leaf == Blocks.SPRUCE_LEAVES) return Blocks.SPRUCE_LOG;
		if (leaf == Blocks.JUNGLE_LEAVES) return Blocks.JUNGLE_LOG;
		if (leaf == Blocks.ACACIA_LEAVES) return Blocks.ACACIA_LOG;
		if (leaf == Blocks.DARK_OAK_LEAVES) return Blocks.DARK_OAK_LOG;
		if (leaf == Blocks.MANGROVE_LEAVES) return Blocks.MANGROVE_LOG;
		if (leaf == Blocks.CHERRY_LEAVES) return Blocks.CHERRY_LOG;
		if (leaf == Blocks.PALE_OAK_LEAVES) return Blocks.PALE_OAK_LOG;
		if (leaf == Blocks.AZALEA_LEAVES || leaf == Blocks.FLOWERING_AZALEA_LEAVES) return Blocks.OAK_LOG;
		// Other leaves use the tree's visual log when it is a log.
		final Block visual = visualLogState().getBlock();
		return visual.defaultBlockState().is(BlockTags.LOGS) ? visual : Blocks.OAK_LOG;
	}

	private boolean isFallingIntoChasm(ServerLevel level, Direction direction) {
		// Worked case with h = 6: four unsupported positions give 8 > 6, which counts as a chasm;
		// three give 6 > 6, which does not. Heights below 2 count as 2.
		final int h = Math.max(2, height());
		int unsupported = 0;
		// Only the trunk line along the fall direction is checked.
		for (int dist = 1; dist <= h; dist++) {
			final BlockPos alongTrunk = anchor.offset(direction.getStepX() * dist, 0, direction.getStepZ() * dist);
			if (!hasGroundAtOrBelow(level, alongTrunk)) unsupported++;
		}
		// A chasm when more than half of the trunk line finds no ground.
		return unsupported * 2 > h;
	}

	/**
	 * Only the four blocks directly below the given position are checked. Ground is a block with a
	 * sturdy top face, or one that is not air, cannot be replaced and has a non-empty collision
	 * shape. Going below the world's minimum Y counts as no ground.
	 */
	private static boolean hasGroundAtOrBelow(ServerLevel level, BlockPos stumpHeightPos) {
		final int minY = level.getMinY();
		for (int dy = 1; dy <= 4; dy++) {
			final BlockPos below = stumpHeightPos.below(dy);
			if (below.getY() < minY) return false;
			final BlockState state = level.getBlockState(below);
			if (state.isFaceSturdy(level, below, Direction.UP)) return true;
			if (!state.isAir() && !state.canBeReplaced() && !state.getCollisionShape(level, below).isEmpty()) return true;
		}
		return false;
	}

	/**
	 * Every tree block, leaves included, becomes one item of its block, all popped at a single
	 * position.
	 */
	private void shatterIntoBlocks(ServerLevel level, Direction direction) {
		final BlockPos dropAt = lastSupportedAlongFall(level, direction);
		for (final TreeBlock treeBlock : blocks) Block.popResource(level, dropAt, new ItemStack(treeBlock.state.getBlock()));
		level.playSound(null, dropAt, SoundEvents.WOOD_BREAK, SoundSource.BLOCKS, 1.2F, 0.7F);
	}

	/**
	 * Walks out from the anchor and stops at the first position without ground. If the first step
	 * already has none, the anchor itself is returned.
	 */
	private BlockPos lastSupportedAlongFall(ServerLevel level, Direction direction) {
		BlockPos last = anchor;
		final int h = Math.max(2, height());
		for (int dist = 1; dist <= h; dist++) {
			final BlockPos alongTrunk = anchor.offset(direction.getStepX() * dist, 0, direction.getStepZ() * dist);
			if (!hasGroundAtOrBelow(level, alongTrunk)) break;
			last = alongTrunk;
		}
		return last;
	}

	/** Pseudo-random ~50% split used by the impact half-break rule. */
	private static boolean isImpactCanopyHalf(BlockPos relative) {
		// All three coefficients are odd, so the result is just the parity of x + y + z: a 3D
		// checkerboard that breaks exactly half of the cells. For example, (0,0,0) breaks and
		// (1,0,0) is kept. The & 1 test also works for negative sums in two's complement.
		return ((relative.getX() * 3 + relative.getY() * 5 + relative.getZ() * 7) & 1) == 0;
	}

	private static BlockState rotateLogTowardFall(BlockState state, Direction direction) {
		// A log falling east or west lies along X, and one falling north or south lies along Z.
		// Logs without an AXIS property keep their state.
		if (!state.is(BlockTags.LOGS) || !state.hasProperty(BlockStateProperties.AXIS)) return state;
		return state.setValue(BlockStateProperties.AXIS, direction.getAxis());
	}

	private static String visualBlockId(DetectedTree tree, TagKey<Block> tag, Block fallback) {
		return tree.blocks().stream()
			.map(DetectedTree.TreeBlockData::state)
			.filter(state -> state.is(tag))
			.findFirst()
			.map(state -> BuiltInRegistries.BLOCK.getKey(state.getBlock()).toString())
			.orElseGet(() -> BuiltInRegistries.BLOCK.getKey(fallback).toString());
	}

	private static BlockState blockState(String rawId, Block fallback) {
		// tryParse returns null for malformed ids; the fallback also covers ids that are not
		// registered.
		final Identifier id = Identifier.tryParse(rawId);
		final Block block = id == null ? fallback : BuiltInRegistries.BLOCK.getOptional(id).orElse(fallback);
		return block.defaultBlockState();
	}

	private static String encodeVisualGeometry(List<TreeBlock> blocks) {
		// Worked case: a leaf at (1, 2, -3) packs to 0x40000000 | 513<<20 | 2<<10 | 509 =
		// 0x601009FD, written big-endian as 60 10 09 FD. Bit 31 is never set. An empty list
		// encodes to an empty string, which decodes to an empty list.
		final byte[] data = new byte[blocks.size() * Integer.BYTES];
		int offset = 0;
		for (final TreeBlock treeBlock : blocks) {
			final BlockPos relative = treeBlock.relative;
			// Packed as 1 leaf bit and three 10-bit coordinates, X and Z offset by 512.
			if (relative.getX() < -512 || relative.getX() > 511
				|| relative.getY() < 0 || relative.getY() > 1023
				|| relative.getZ() < -512 || relative.getZ() > 511)
				throw new IllegalArgumentException("Falling-tree geometry exceeds its synchronized bounds");
			// Bit 30 flags leaves; X, Y and Z occupy bits 20–29, 10–19 and 0–9.
			final int packed = (treeBlock.state.is(BlockTags.LEAVES) ? 0x40000000 : 0)
				| ((relative.getX() + 512) << 20)
				| (relative.getY() << 10)
				| (relative.getZ() + 512);
			data[offset++] = (byte) (packed >>> Byte.SIZE * 3);
			data[offset++] = (byte) (packed >>> Byte.SIZE * 2);
			data[offset++] = (byte) (packed >>> Byte.SIZE);
			data[offset++] = (byte) packed;
		}
		return Base64.getEncoder().encodeToString(data);
	}

	private static List<VisualBlock> decodeVisualGeometry(String encoded) {
		// Malformed Base64 throws IllegalArgumentException, which is caught below. That case and a
		// length that is not a multiple of four both give an empty shape instead of a failure.
		if (encoded.isEmpty()) return List.of();
		try {
			final byte[] data = Base64.getDecoder().decode(encoded);
			if (data.length % Integer.BYTES != 0) return List.of();
			final List<VisualBlock> visualBlocks = new ArrayList<>(data.length / Integer.BYTES);
			for (int offset = 0; offset < data.length; offset += Integer.BYTES) {
				// Masking with 0xff stops sign extension of bytes at 0x80 or above, which would
				// otherwise fill the higher bits.
				final int packed = ((data[offset] & 0xff) << Byte.SIZE * 3)
					| ((data[offset + 1] & 0xff) << Byte.SIZE * 2)
					| ((data[offset + 2] & 0xff) << Byte.SIZE)
					| (data[offset + 3] & 0xff);
				final BlockPos relative = new BlockPos(((packed >>> 20) & 0x3ff) - 512, (packed >>> 10) & 0x3ff, (packed & 0x3ff) - 512);
				visualBlocks.add(new VisualBlock(relative, (packed & 0x40000000) != 0));
			}
			// The returned list is unmodifiable, so the cached value in visualBlocks cannot be
			// changed by callers.
			return List.copyOf(visualBlocks);
		} catch (final IllegalArgumentException ignored) { return List.of(); }
	}

	@Override public boolean isClientAuthoritative() { return false; }
	/** Falling trees cannot be damaged. */
	@Override
	public boolean hurtServer(ServerLevel level, DamageSource source, float amount) { return false; }
	@Override protected boolean isLocalClientAuthoritative() { return false; }
	/**
	 * Clients smooth synced position updates over three steps.
	 */
	@Override protected InterpolationHandler createInterpolationHandler() { return LinearInterpolationHandler.create(this, 3); }
	/**
	 * Keys that are missing fall back to the same defaults as defineSynchedData.
	 */
	@Override protected void readAdditionalSaveData(ValueInput input) {
		anchor = new BlockPos(input.getIntOr("AnchorX", 0), input.getIntOr("AnchorY", 0), input.getIntOr("AnchorZ", 0));
		entityData.set(AGE, input.getIntOr("Age", 0));
		entityData.set(HEIGHT, input.getIntOr("Height", 2));
		entityData.set(DIRECTION, input.getIntOr("Direction", Direction.NORTH.get2DDataValue()));
		entityData.set(VISUAL_LOG_BLOCK, input.getStringOr("VisualLogBlock", "minecraft:oak_log"));
		entityData.set(VISUAL_LEAF_BLOCK, input.getStringOr("VisualLeafBlock", "minecraft:oak_leaves"));
		blocks.clear();
		final int count = input.getIntOr("BlockCount", 0);
		for (int i = 0; i < count; i++) {
			final Identifier id = Identifier.tryParse(input.getStringOr("Block" + i, "minecraft:oak_log"));
			// Only block ids are saved, so each block returns in its default state and loses
			// properties such as a log's axis.
			final Block b = id == null ? Blocks.OAK_LOG : BuiltInRegistries.BLOCK.getValue(id);
			blocks.add(new TreeBlock(new BlockPos(input.getIntOr("X" + i, 0), input.getIntOr("Y" + i, 0), input.getIntOr("Z" + i, 0)), b.defaultBlockState()));
		}
		// The fallback argument is evaluated before the lookup, so the loaded blocks are always
		// encoded, even when saved geometry exists.
		entityData.set(VISUAL_GEOMETRY, input.getStringOr("VisualGeometry", encodeVisualGeometry(blocks)));
	}
	@Override protected void addAdditionalSaveData(ValueOutput output) {
		output.putInt("AnchorX", anchor.getX()); output.putInt("AnchorY", anchor.getY()); output.putInt("AnchorZ", anchor.getZ());
		output.putInt("Age", entityData.get(AGE)); output.putInt("Height", height()); output.putInt("Direction", entityData.get(DIRECTION));
		output.putString("VisualLogBlock", entityData.get(VISUAL_LOG_BLOCK)); output.putString("VisualLeafBlock", entityData.get(VISUAL_LEAF_BLOCK));
		output.putString("VisualGeometry", entityData.get(VISUAL_GEOMETRY));
		// Blocks are stored as flat, indexed keys, and BlockCount tells readAdditionalSaveData how
		// many indices to read.
		output.putInt("BlockCount", blocks.size());
		for (int i = 0; i < blocks.size(); i++) {
			final TreeBlock b = blocks.get(i);
			output.putInt("X" + i, b.relative.getX()); output.putInt("Y" + i, b.relative.getY()); output.putInt("Z" + i, b.relative.getZ());
			output.putString("Block" + i, BuiltInRegistries.BLOCK.getKey(b.state.getBlock()).toString());
		}
	}
	/**
	 * Position relative to anchor together with the full block state captured at configure time.
	 */
	private record TreeBlock(BlockPos relative, BlockState state) {}

	/** Relative block shown by the client-side falling-tree visual. */
	public record VisualBlock(BlockPos relative, boolean leaf) {}
}
