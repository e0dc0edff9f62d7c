/*
 * Runs a vertically scrolling, touch-driven list of level items with drag, fling, edge bounce and
 * snap-to-item. The touch handlers capture one pointer, move the scroll offset directly and sample
 * a per-update velocity. On release, touchUp chooses between tap selection, edge bounce, snapping,
 * or leaving a fling running. update then eases the offset toward snapTarget, slows the fling, or
 * pulls an overscrolled list back, and finally repositions every item. The scroll offset that
 * centres an item is that item's offset negated, which is why bounceBack flips its target.
 */
package com.taltavik.levelselect;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.taltavik.controls.RootScreen;
import com.taltavik.controls.TargetLock;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Rectangle;
import com.taltavik.gamemanager.Transform3D;
import com.taltavik.newgameproject.menu.LevelSelectScreen;
import com.taltavik.platform.GameApplication;
import com.taltavik.platform.Sprite2;

public class LevelSelectList
{
	public static boolean showScrollArrows = false;
	// Set when the level select is entered: the next update drops any drag or fling left from before.
	public static boolean refreshPending;
	LevelSelectScreen owner;
	public LevelItem[] items;
	Rectangle touchArea;
	Rectangle selectionBounds;
	public Sprite2 upArrow;
	public Sprite2 downArrow;
	public Vector2 offset;
	Vector2 dragStart;
	/**
	 * The captured pointer. -999 means no finger is tracking the list, and update animates only in
	 * that state.
	 */
	int pointerId;
	int dragCount;
	int lastY;
	long lastTime;
	float prevVelocity;
	/**
	 * The amount removed from velocity each update. It is reset to 1 on touchDown and multiplied
	 * by 1.5 each update while a fling is past an edge.
	 */
	float friction = 1;
	float velocity;
	/**
	 * Progress from 0 to 1 of the ease from lastPosition to snapTarget; 1 means no snap is
	 * running.
	 */
	float snapProgress;
	Vector2 snapTarget;
	Vector2 lastPosition;
	public int selectedIndex;
	public Transform3D upArrowPos,downArrowPos;

	public LevelSelectList(LevelSelectScreen owner, int x, int y, int w, int h, Sprite2... itemImages)
	{
		this.owner = owner;

		items = new LevelItem[itemImages.length];
		touchArea = new Rectangle(x, y, w, h);

		for(int i = 0; i<itemImages.length; i++)
		{
			// Items are spaced 200 units apart in offset space and labelled from 1.
			items[i] = new LevelItem(this, itemImages[i], 0, i*200, (i+1)+"");
		}
		upArrow=new Sprite2("GUI/levelSelectScreen/scrollUp.png");
		downArrow=new Sprite2("GUI/levelSelectScreen/scrollDown.png");

		// The highlight frame is 20 units larger than the first item and is reused for whichever
		// item is highlighted.
		selectionBounds = new Rectangle(0,0, items[0].bounds.getWidth()+20, items[0].bounds.getHeight()+20);

		offset = new Vector2(0,0);
		dragStart = new Vector2(0, 0);
		snapProgress = 1;
		selectedIndex = 0;

		upArrowPos=new Transform3D();
		downArrowPos=new Transform3D();
	}

	public void update()
	{
		if(refreshPending)
		{
			refreshPending = false;
			pointerId = -999;
			velocity = 0;
			snapProgress = 1;
		}
		if(pointerId == -999)
		{
			if(snapProgress != 1 && snapTarget != null)
			{
				// Adding 0.07 per update finishes a snap in 15 updates, since 14 steps reach only
				// 0.98.
				snapProgress += 0.07f;
				if(snapProgress>1) snapProgress = 1;
				offset.set(lastPosition);
				offset.interpolate(snapTarget, snapProgress, Interpolation.swing);
			}
			else
			{
				if(velocity == 0)
				{
					// With the list at rest, an overscroll leaves clampOffset's snapTarget set,
					// and a bounce to the nearer end item starts.
					if(clampOffset() != 0)
					{
						bounceBack(snapTarget);
					}
				}
				else
				{
					prevVelocity = velocity;
					// Friction moves velocity toward zero; for example, 10 with friction 1 becomes
					// 9, 8 and so on. When velocity reaches or crosses zero, the product check
					// below stops the fling and snaps to the nearest item.
					velocity -= velocity>0 ? friction : -friction;
					selectedIndex = nearestItem();

					if(velocity * prevVelocity<=0)
					{
						velocity = 0;
						snapTarget = items[selectedIndex].offset.cpy();
						bounceBack(snapTarget);
					}
					else
					{
						offset.y+=velocity;
						if(clampOffset() != 0)
						{
							// Past an edge the fling loses speed faster each update (1, 1.5, 2.25,
							// ...). It soon stops, and the at-rest branch then bounces it back.
							friction *= 1.5f;
						}
					}
				}
			}
		}

		for(int i = 0; i<items.length; i++)
		{
			items[i].setPosition(offset.x, offset.y);
			// Only the current level's label uses the alternate font.
			items[i].label.font = i == owner.currentLevelIndex ? RootScreen.instance.smallOnFont : RootScreen.instance.font;
		}
	}

	public void render(PolygonSpriteBatch g, int highlightIndex, int lastLevelIndex)
	{
		// This runs only when an item exists beyond lastLevelIndex. The shared static emptyBounds
		// is centred on the first locked item and padded by itemPadding, and its bottom is
		// stretched to half the padding past the last item.
		if(lastLevelIndex<items.length-1)
		{
			LevelItem.emptyBounds.setCenter(items[lastLevelIndex+1].bounds.getCenterX(), items[lastLevelIndex+1].bounds.getCenterY());
			LevelItem.emptyBounds.setSize(items[lastLevelIndex+1].bounds.getWidth()+LevelItem.itemPadding, items[lastLevelIndex+1].bounds.getHeight()+LevelItem.itemPadding);
			LevelItem.emptyBounds.bottom = items[items.length-1].bounds.bottom+LevelItem.itemPadding/2;
		}

		for(int i = 0; i<items.length; i++)
		{
			LevelItem item = items[i];
			if(highlightIndex==i)
			{
				selectionBounds.setCenter(item.bounds.getCenterX(), item.bounds.getCenterY());
				// The frame is drawn before the item, so the item's sprite sits on top of it.
				selectionBounds.draw(g, Transform3D.ZERO, 0x5B, 0xF3, 0xF3, 90);
			}

			// An item counts as unlocked when its index is at most lastLevelIndex.
			item.render(g,lastLevelIndex >= i);
		}

        if( GameApplication.instance.platform.isTouchDevice() || !GameManager.isStarted ){

            if(owner.currentLevelIndex>0){
                // While a neighbouring item exists, its arrow is drawn near that item's top-right
                // corner and the arrow's target is kept disabled. When there is none, the target
                // is re-enabled once and focus passes to the other arrow's target.
                if(upArrowPos.enabled) upArrowPos.enabled=false;
                Sprite2.draw(g,upArrow,items[owner.currentLevelIndex-1].bounds.right-130,items[owner.currentLevelIndex-1].bounds.top+30);
                upArrowPos.x=items[owner.currentLevelIndex-1].bounds.right-130;
                upArrowPos.y=items[owner.currentLevelIndex-1].bounds.top+30;
            }else{
                if(upArrowPos.enabled==false){
                    upArrowPos.enabled=true;
                    TargetLock.focusTarget(downArrowPos);
                }
            }

            if(owner.currentLevelIndex<items.length-1){
                if(downArrowPos.enabled) downArrowPos.enabled=false;
                Sprite2.draw(g,downArrow,items[owner.currentLevelIndex+1].bounds.right-130,items[owner.currentLevelIndex+1].bounds.top+30);
                downArrowPos.x=items[owner.currentLevelIndex+1].bounds.right-130;
                downArrowPos.y=items[owner.currentLevelIndex+1].bounds.top+30;
            }else{
                if(downArrowPos.enabled==false){
                    downArrowPos.enabled=true;
                    TargetLock.focusTarget(upArrowPos);
                }
            }

        }

		// This is a one-shot step. It registers both arrow targets with TargetLock, sized from
		// their sprites, then focuses the resume button's target if that target is disabled, and
		// otherwise LevelSelectScreen.savedTarget.
		if(showScrollArrows==true){
            showScrollArrows=false;
            upArrowPos.setSize(upArrow,true);
            TargetLock.addTarget(upArrowPos,false);
            downArrowPos.setSize(downArrow,true);
            TargetLock.addTarget(downArrowPos,false);
            if(!owner.resumeButton.getPosition().enabled)
                TargetLock.focusTarget(owner.resumeButton.getPosition());
            else
                TargetLock.focusTarget(LevelSelectScreen.savedTarget);
        }
	}

	public boolean touchDown(int pointer, int x, int y)
	{
		if (touchArea.contains(x, y))
		{
			pointerId = pointer;
			// The touch point is stored shifted by the scroll magnitude, so touchDragged yields
			// old offset plus drag distance while the offset is zero or negative. For example,
			// offset -400 and a touch at 300 store 700, and dragging to 350 gives -350.
			dragStart.set(Math.abs(offset.x)+x, Math.abs(offset.y)+y);
			dragCount = 0;
			friction = 1;
			lastY = y;
			lastTime = GameApplication.updateCount;

			return true;
		}
		else return false;
	}

	public boolean touchUp(int pointer, int x, int y)
	{
		boolean handled = false;

		if(pointerId==pointer)
		{
			pointerId = -999;
			snapTarget = null;

			// Fewer than 10 drag events with slow movement count as a tap: the item under the
			// finger is selected and centred. A tap on no item starts no snap.
			if(dragCount < 10 && Math.abs(velocity)<5)
			{
				for (int i = 0; i<items.length; i++)
				{
					if (items[i].hitTest(x, y))
					{
						selectedIndex = i;
						snapTarget = items[i].offset.cpy();
						break;
					}
				}
			}
			else if(clampOffset() != 0)
			{
				// The list was released while overscrolled. clampOffset has already chosen the end
				// item as snapTarget, and the fling is dropped.
				velocity = 0;
			}
			else if(Math.abs(velocity)<5)
			{
				// A slow release snaps to the nearest item. A faster one leaves snapTarget null
				// and velocity intact, so update keeps the fling going.
				selectedIndex = nearestItem();
				snapTarget = items[selectedIndex].offset.cpy();
			}

			if(snapTarget != null) bounceBack(snapTarget);
			handled = true;
		}

		return handled;
	}

	/**
	 * Returns -1 when scrolled above the first item, 1 when past the last, and 0 otherwise. As a
	 * side effect it sets snapTarget to a copy of that end item's offset, which callers rely on.
	 */
	private int clampOffset()
	{
		int edge = 0;
		if (offset.y>items[0].offset.y)
		{
			snapTarget = items[0].offset.cpy();
			edge = -1;
		}
		else if(offset.y < -items[items.length-1].offset.y)
		{
			snapTarget = items[items.length-1].offset.cpy();
			edge = 1;
		}
		return edge;
	}

	/**
	 * Starts a snap from the current offset and negates the target in place, turning an item
	 * offset into the scroll offset that centres that item; callers pass fresh copies.
	 */
	public void bounceBack(Vector2 vector)
	{
		snapProgress = 0;
		lastPosition = offset.cpy();
		vector.x = -vector.x;
		vector.y = -vector.y;
	}

	public boolean touchDragged(int pointer, int x, int y)
	{
		boolean handled = false;

		if(pointerId==pointer && dragStart != null)
		{
			offset.y = (y-dragStart.y);
			dragCount++;
			// Velocity is sampled at most once per update, which also keeps the divisor in
			// recordDrag non-zero.
			if(lastTime != GameApplication.updateCount) recordDrag(y);

			handled = true;
		}
		return handled;
	}

	public int nearestItem()
	{
		int nearest = 0;

		for(int i = 0; i<items.length; i++)
		{
			// Measures each item's distance from the list centre. The strict comparison keeps the
			// lower index on ties.
			if(Math.abs(items[nearest].offset.y+offset.y) > Math.abs(items[i].offset.y+offset.y)) { nearest = i; }
		}
		return nearest;
	}

	public void recordDrag(int y)
	{
		// Integer division gives whole units per update: 45 units over 2 updates yields 22. The
		// result is then clamped to ±100.
		velocity = (y-lastY)/(GameApplication.updateCount-lastTime);
		if(Math.abs(velocity)>100) velocity = 100*(float)Math.signum(velocity);

		lastY = y;
		lastTime = GameApplication.updateCount;
	}
}
