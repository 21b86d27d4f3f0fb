/*
 * Shows a horizontally scrolling, wrapping row of five slot groups. Each slot holds one item actor
 * built by a CarouselAdapter, and the centred item is drawn at full size and opacity. Dragging
 * moves the slots through the gesture listener's pan. Pan also rescales the items and moves a slot
 * that left one edge to the other edge, filling it with the next or previous data index. On
 * release, the nearest slot snaps to the stage centre through SlideAction, which replays the
 * remaining distance as small pans. setItems must be called before the carousel joins a stage,
 * since setStage builds the slots from the adapter.
 */
package com.elrotro.mgarden.carousel;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.MoveByAction;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;

import com.elrotro.mgarden.utils.ad.ClassCache;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Carousel extends com.badlogic.gdx.scenes.scene2d.Group implements Disposable {

	/**
	 * Set by any pan since touchDown; touchUp only snaps when it is true, so a plain tap leaves
	 * the slots in place.
	 */
	private boolean panned;

	private CarouselAdapter items;

	/**
	 * Horizontal fling speed of the current gesture, cleared on touchDown and touchUp.
	 */
	float flingVelocity;

	/**
	 * Slot last passed to slideTo; touchUp compares it with the nearest slot to decide whether a
	 * fast fling should skip to a neighbour.
	 */
	private Actor selected;


	/**
	 * Slot groups in screen order; the wrap in pan rotates this array to keep slots[0] leftmost
	 * and slots[4] rightmost after a slot moves.
	 */
	private final Group[] slots = new Group[5];

	/**
	 * Shared vector for centre-point conversions; its value is only meaningful right after each
	 * conversion.
	 */
	private Vector2 scratch = new Vector2();

	private float itemWidth = 619;
	private float itemHeight = 548;

    /**
     * Items taken out of wrapped slots, keyed by their Integer user object (the data index); the
     * actor for an index is passed back to createItem when that index returns, and a later put for
     * the same index replaces it.
     */
    private HashMap<Integer,Actor> recycled = new HashMap<Integer,Actor>();

	private float gap = 120;
	private float padding = 0;

	private boolean initialized = false;

	private ClassCache.ClassType host;

	public float getItemWidth() {
		return itemWidth;
	}

	public void setItemWidth(float itemWidth) {
		this.itemWidth = itemWidth;
	}

	public float getItemHeight() {
		return itemHeight;
	}

	public void setItemHeight(float itemHeight) {
		this.itemHeight = itemHeight;
	}

	public Carousel(ClassCache.ClassType aType) {
		super();

		host = aType;

		setupListeners();
	}

	public void setGap(float gap) {
		this.gap = gap;
	}

	public void setPadding(float padding) {
		this.padding = padding;
	}

	public ClassCache.ClassType getHost() {
		return host;
	}

	private void setupListeners() {

		// Leaves the gesture listener below as the first ActorGestureListener, which
		// SlideAction.setTarget looks up.
		clearListeners();

		addListener(new ActorGestureListener() {
			@Override
			public void pan(InputEvent event, float x, float y, float deltaX, float deltaY) {
				panned = true;
				// Each child is a slot group whose first child is its item, as the cast below
				// requires.
				for (Actor i : getChildren()) {
					i.setX(i.getX() + deltaX);
					scratch.setZero();
					scratch.set(i.getWidth() / 2, i.getHeight() / 2);
					i.localToStageCoordinates(scratch);
					float dst = Math.abs(getStage().getWidth() / 2 - scratch.x);
                    Actor child = ((Group) i).getChildren().get(0);
					// Items grow and become more opaque as they approach the centre
					if (dst <= itemWidth + gap) {
						// Scale runs from 0.8 at one slot width from centre to 1.0 at the centre;
						// with the defaults, dst 369.5 of 739 gives 0.9.
						float s = ((itemWidth + gap - dst) / (itemWidth + gap)) * 0.2f + 0.8f;
						child.getColor().a = s;
                        child.setOrigin(Align.center);
						child.setScale(s, s);
                    } else {
                        child.setOrigin(Align.center);
                        child.setScale(0.8f, 0.8f);
                        child.getColor().a = 0.8f;
                    }
					// Slots stay untouchable until a slide completes, so a drag does not also fire
					// a slot click.
					i.setTouchable(Touchable.disabled);
				}

				Group min, max;
				min = slots[0];
				max = slots[4];

				// Wrap a slot that scrolled off one edge around to the other, refilling it with the next item
				if (min.getX() <= -min.getWidth()) {

					// The leftmost slot has moved fully past the carousel's left edge, so it is
					// placed just after the rightmost slot.
					min.setPosition(max.getX()+max.getWidth(), min.getY());

                    int dataIdx = (Integer) (max.getChildren().get(0).getUserObject());
                    Actor outgoing = min.getChildren().get(0);
                    recycled.put((Integer) outgoing.getUserObject(), outgoing);
                    min.clearChildren();
                    // The next index wraps: with 10 items and index 9 in the rightmost slot, this
                    // slot gets item 0.
                    Actor item = items.createItem((dataIdx +1) % items.getCount(), recycled.get((dataIdx +1) % items.getCount()), min);
					item.setPosition(min.getWidth()/2, min.getHeight()/2, Align.center);
					item.setOrigin(Align.center);
					item.setScale(0.8f, 0.8f);
					min.addActor(item);

                    // The moved slot is now rightmost, so every other slot shifts one place left
                    // in the array.
                    slots[0] = slots[1];
                    slots[1] = slots[2];
                    slots[2] = slots[3];
                    slots[3] = slots[4];
                    slots[4] = min;

				} else if (max.getX() >= getWidth()) {

					// Mirror case: the rightmost slot has passed the right edge and moves in front
					// of the leftmost.
					max.setPosition(min.getX()-max.getWidth(), max.getY());

                    int dataIdx = (Integer) (min.getChildren().get(0).getUserObject());
                    Actor outgoing = max.getChildren().get(0);
                    recycled.put((Integer) outgoing.getUserObject(), outgoing);
                    max.clearChildren();
                    // The previous index wraps: with 10 items and index 0 in the leftmost slot,
                    // this slot gets item 9.
                    Actor item = items.createItem((dataIdx - 1) >= 0 ? (dataIdx - 1) : items.getCount() - 1, recycled.get((dataIdx - 1) < 0 ? items.getCount()-1 : dataIdx -1 ), max);
                    item.setPosition(max.getWidth() / 2, max.getHeight() / 2, Align.center);
                    item.setOrigin(Align.center);
                    item.setScale(0.8f, 0.8f);
                    max.addActor(item);
                    Group i0,i1,i2,i3;
                    i0 = slots[0];
                    i1 = slots[1];
                    i2 = slots[2];
                    i3 = slots[3];
                    slots[0] = max;
                    slots[1] = i0;
                    slots[2] = i1;
                    slots[3] = i2;
                    slots[4] = i3;
				}
			}

			@Override
			public void touchDown(InputEvent event, float x, float y, int pointer, int button) {
				// A new touch starts a fresh gesture, so no drag or fling state carries over.
				panned = false;
                flingVelocity = 0;
			}

			@Override
			public void fling(InputEvent event, float velocityX, float velocityY, int button) {
				flingVelocity = velocityX;
			}

			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				Actor closet = null;
				float dst = -1;

				if (panned) {
					for (Actor i : getChildren()) {
						Vector2 v = new Vector2(i.getWidth()/2, i.getHeight()/2);
						i.localToStageCoordinates(v);

						// A dst of -1 means no slot has been measured yet, so the first child
						// becomes the nearest.
						if (-1 == dst) {
							dst = Math.abs(getStage().getWidth() / 2 - v.x);
							closet = i;
						} else if (Math.abs(getStage().getWidth()/2 - v.x) < dst) {
							dst = Math.abs(getStage().getWidth()/2 - v.x);
							closet = i;
						}
					}

                    // A fast fling on the already selected slot moves one place: rightward brings
                    // slots[1] to the centre, leftward slots[3]. Otherwise the nearest slot is
                    // snapped to.
                    if (Math.abs(flingVelocity) > 1500) {
                        if (selected == closet) {
                            if (flingVelocity > 0) {
                                slideTo(slots[1]);
                            } else {
                                slideTo(slots[3]);
                            }
                        } else {
                            slideTo(closet);
                        }
                    } else {
					    slideTo(closet);
                    }
				}
                panned = false;
				flingVelocity = 0;
			}
		});

	}

    @Override
    public void dispose() {
        // Only actors held in recycled are disposed; items still in slots are not visited.
        for (Actor i : recycled.values()) {
            if (null != i && i instanceof com.badlogic.gdx.utils.Disposable) {
                ((com.badlogic.gdx.utils.Disposable)i).dispose();
            }
        }
    }

    @Override
	protected void setStage(Stage stage) {
		super.setStage(stage);

		if (null != stage) {

			// Layout runs only on the first stage the carousel joins; re-adding it keeps the
			// existing slots.
			if (initialized) {
				return;
			}

			initialized = true;

			// Five slots wide and centred, so slot 2, centred at 2.5 slot widths, sits on the
			// stage centre; with the defaults each slot is 739 wide.
			setSize((itemWidth + gap) * 5, stage.getHeight());
			setPosition(stage.getWidth() / 2f, stage.getHeight() / 2f, Align.center);

			Group group;
            Actor item;

			for (int i = 0; i < slots.length; i++) {

				final Group slot = new Group();
				slots[i] = slot;
				addActor(slot);

				slot.setSize(itemWidth + gap, itemHeight + padding);

				slot.addListener(new ClickListener() {
					@Override
					public void clicked(InputEvent event, float x, float y) {

						// The listener actor is the slot; its centre is converted to stage
						// coordinates to test whether it is centred.
						Actor a = event.getListenerActor();

						scratch.setZero();
						scratch.set(a.getWidth() / 2, a.getHeight() / 2);
						a.localToStageCoordinates(scratch);

						// A click on the centred slot is forwarded to its item; otherwise the slot is brought to the centre
						if (Math.abs(getStage().getWidth()/2 - scratch.x) < 2) {
							if ( a instanceof Group ) {
								// The item's ClickListeners are called directly with this event
								// and the slot-local coordinates rather than through a new event.
								Array<com.badlogic.gdx.scenes.scene2d.EventListener> listeners = ((Group)a).getChildren().get(0).getListeners();
								for (EventListener i : listeners) {
									if (i instanceof ClickListener) {
										((ClickListener)i).clicked(event, x, y);
									}
								}
							}
						} else {
							slideTo(a);
						}
					}
				});

				// Slots sit side by side from x 0, vertically centred in the carousel.
				slot.setPosition((itemWidth + gap) * i, (getHeight() - (itemHeight + padding)) / 2);

				scratch.setZero();
				scratch.set(slot.getWidth() / 2, getHeight()/2);
				slot.localToStageCoordinates(scratch);
				// The slot within 2 px of the stage centre gets data index 0 and goes through
				// slideTo, which hands its CourseTile the gesture listener without animating.
				if (Math.abs(stage.getWidth() / 2 - scratch.x) < 2) {
					group = slot;
					item = items.createItem(0, null, group);
					item.setSize(itemWidth, itemHeight);
					item.setOrigin(Align.center);
					slot.addActor(item);
					item.setPosition(group.getWidth()/2, group.getHeight()/2, Align.center);
					slideTo(group);					
				} else {

					// Off-centre slots get the indices around 0: with 10 items, slots 0, 1, 3 and
					// 4 show 8, 9, 1 and 2; with one item, all show 0.
					item = null;
					if (0 == i) {
						item = items.createItem(items.getCount() > 1 ?items.getCount() - 2 : 0, null, slot);
					}
					if (1 == i) {
						item = items.createItem(items.getCount() > 1 ?items.getCount() - 1 : 0, null, slot);
					}
					if (3 == i) {
						item = items.createItem(items.getCount() > 1 ?1 : 0, null, slot);
					}
					if (4 == i) {
						item = items.createItem(items.getCount() > 1 ?2 : 0, null, slot);
					}

					item.setSize(itemWidth, itemHeight);
					item.setPosition(slot.getWidth()/2, slot.getHeight()/2, Align.center);
					item.setOrigin(Align.center);
					item.setScale(0.8f, 0.8f);
					item.getColor().a = 0.8f;
					slot.addActor(item);
				}
			}
		}

		setTouchable(null == stage ? Touchable.disabled : Touchable.enabled);

	}


	/**
	 * Makes the given slot the selected one and moves its centre to the stage centre, measuring
	 * the offset in stage coordinates.
	 */
	private void slideTo(Actor actor) {
		if (null != actor) {
            selected = actor;
			scratch.setZero();
			scratch.set(actor.getWidth() / 2, actor.getHeight() / 2);
			actor.localToStageCoordinates(scratch);
			float distance = getStage().getWidth() / 2 - scratch.x;

			if (Math.abs(distance) > 2) {
				// Input stays off until the completion runnable re-enables the carousel and every
				// slot.
				setTouchable(Touchable.disabled);

				SlideAction action = new SlideAction();
				action.setDistance(distance);
				// About 2846 px per second: one default slot width of 739 takes roughly 0.26 s.
				action.setDuration(Math.abs(distance)/2846);

				addAction(Actions.sequence(action, Actions.run(new Runnable() {
					@Override
					public void run() {
						setTouchable(Touchable.enabled);
						for (Actor i : getChildren()) {
							i.setTouchable(Touchable.enabled);
						}
						// Only the centred slot's CourseTile keeps a gesture listener; tiles in
						// other slots lose theirs.
						if (actor instanceof Group) {
							Actor child = ((Group) actor).getChildren().get(0);
							if (null != child && child instanceof CourseTile) {
								((CourseTile)child).addGestureListener();
							}
						}
						for (Actor i : getChildren()) {
							if (i != actor && i instanceof Group) {
								Actor child = ((Group) i).getChildren().get(0);
								if (null != child && child instanceof CourseTile) {
									((CourseTile)child).removeGestureListener();
								}
							}
						}
					}
				})));

			} else {
				// Already within 2 px of centre: no animation, only the same listener handover.
				if (actor instanceof Group) {
					Actor child = ((Group) actor).getChildren().get(0);
					if (null != child && child instanceof CourseTile) {
						((CourseTile)child).addGestureListener();
					}
				}				
				for (Actor i : getChildren()) {
					if (i != actor && i instanceof Group) {
						Actor child = ((Group) i).getChildren().get(0);
						if (null != child && child instanceof CourseTile) {
							((CourseTile)child).removeGestureListener();
						}
					}
				}
			}
		}
	}


	public void setItems(CarouselAdapter items) {
		this.items = items;
	}

	/**
	 * Updates tiles in slots and tiles waiting in recycled alike, so a reused tile already shows
	 * the current data.
	 */
	public void applyData(Map<String, List<Map<String, String>>> courses, int targetCourseId) {
        for (Actor i : getChildren()) {
            if (i instanceof Group) {
                Actor child = ((Group) i).getChildren().get(0);
                if (null != child && child instanceof CourseTile) {
                    ((CourseTile) child).updateFromData(courses, targetCourseId);
                }
            }
        }

        for (Actor i : recycled.values()) {
            if (null != i && i instanceof CourseTile) {
                ((CourseTile) i).updateFromData(courses, targetCourseId);
            }
        }
    }

	// Animates a slide by feeding partial pans to the carousel's own gesture listener
	class SlideAction extends MoveByAction {
		/**
		 * Total horizontal distance the slide covers; positive moves the slots right.
		 */
		private float distance;

		private ActorGestureListener gestureListener;

		public void setDistance(float distance) {
			this.distance = distance;
		}

		@Override
		public void setTarget(Actor target) {
			super.setTarget(target);
			// The target is the carousel, so this finds the pan listener from setupListeners;
			// without one, updateRelative does nothing.
			for (EventListener i : target.getListeners()) {
				if (i instanceof ActorGestureListener) {
					gestureListener = (ActorGestureListener) i;
					break;
				}
			}
		}

		@Override
		protected void updateRelative(float percentDelta) {
			// percentDelta is the share of the duration since the last frame, so the pans add up
			// to distance; pan reads getStage, hence the check.
			if (null != gestureListener && null != getStage()) {
				gestureListener.pan(null, 0, 0, distance * percentDelta, 0);
			}
		}
	}
	
}
