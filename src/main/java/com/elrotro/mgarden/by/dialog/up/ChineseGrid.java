/*
 * A 5-by-3 grid of Hanzi slots that holds the characters the player has picked. The constructor
 * lays the 15 slots out on screen and then rebuilds their order so that filling starts at the
 * top-left. addBean fills the first empty slot in that order, removeBean clears the first matching
 * slot, and getSelected reads them back in the same order. Tapping a filled slot asks the
 * SelectionFilter whether to clear it.
 */
package com.elrotro.mgarden.by.dialog.up;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Array;
import com.elrotro.mgarden.data.ChineseBean;
import com.elrotro.mgarden.utils.guide.Toast2;

/**
 * 5x3 汉字选择区
 */
public final class ChineseGrid extends Group {

	/**
	 * With no filter set, tapping a slot does nothing.
	 */
	private SelectionFilter listener;
	/**
	 * Slots in fill order: top row left to right, then the middle row, then the bottom row.
	 */
	private Array<HanziSlot> cells = new Array<HanziSlot>(15);

	public ChineseGrid(BitmapFont font) {
		setSize(355, 310);
		Array<HanziSlot> ls = new Array<HanziSlot>(15);

		for (int i = 0; i < 15; i++) {
			HanziSlot cell = new HanziSlot(font);
			ls.add(cell);
			addActor(cell);
			cell.setX(i % 5 * (cell.getWidth() + 2));
			cell.setY(i / 5 * (cell.getHeight() + 30));
			// cellClickListener is already set here, because field initializers run before the
			// constructor body.
			cell.addListener(cellClickListener);
		}

		// Scene2d's y axis points up, so slots 0–4 of ls sit on the bottom row. For example, i=0
		// takes ls[10], the top-left slot at y = 2*(h+30), so the first bean goes there.
		for (int i = 0; i < ls.size; i++) {
			int index;
			if (i < 5) { index = i + 10; } else if (i < 10) { index = i; } else {
				index = i - 10;
			}
			cells.add(ls.get(index));
		}
	}

	public void setSelectionFilter(SelectionFilter filter) {
		this.listener = filter;
	}

	/**
	 * 往选择区域添加一个汉字对象
	 *
	 * @param bean 汉字
	 * @return 添加是否成功
	 */
	public boolean addBean(ChineseBean bean) {
		if (bean != null) {
			for (int i = 0; i < cells.size; i++) {
				if (cells.get(i).getBean() == null) {
					cells.get(i).setBean(bean);
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * 从选择区域移除某个汉字对象
	 *
	 * @param bean 汉字
	 * @return 移除是否成功
	 */
	public boolean removeBean(ChineseBean bean) {
		if (bean != null) {
			// Beans are compared with equals, so only the first equal slot is cleared even if a
			// bean appears twice.
			for (HanziSlot grid : cells) {
				if (grid.getBean() != null && grid.getBean().equals(bean)) {
					grid.setBean(null);
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * 获取选择区域所有汉字对象
	 */
	public Array<ChineseBean> getSelected() {
		Array<ChineseBean> data = new Array<ChineseBean>(15);
		for (HanziSlot cell : cells) {
			if (cell.getBean() != null)
				data.add(cell.getBean());
		}
		// The empty array is still returned after the toast, so callers must check its size.
		if (data.size == 0) {
			Toast2.show(getStage(), "选择为空！");
		}
		return data;
	}

	private ClickListener cellClickListener = new ClickListener() {
		@Override
		public void clicked(InputEvent event, float x, float y) {
			Actor actor = event.getListenerActor();
			if (actor != null && actor instanceof HanziSlot) {
				HanziSlot cell = (HanziSlot) actor;
				if (cell.getBean() != null) {
					ChineseBean bean = cell.getBean();
					if (listener != null) {
						// A true result from the filter empties the slot; otherwise the slot keeps
						// its bean.
						if (!listener.test(bean)) {
							cell.setBean(bean);
						} else {
							cell.setBean(null);
						}
					}
				}
			}
		}
	};

	public interface SelectionFilter {
		/**
		 * 点击已选汉字时调用
		 *
		 * @return true 时该汉字从选择区移除
		 */
		boolean test(ChineseBean bean);
	}
}
