/*
 * Models one Chinese entry by index, position, text and class id. The full constructor builds a
 * class id from the index when none is given. equals compares all four fields.
 */
package com.elrotro.mgarden.data;

public class ChineseBean {
	private int indexes;
	private int position;
	private String chinese;
    private String classId;

    /**
     * Leaves every String null and both ints 0, so the setters must fill the fields before equals
     * is used.
     */
    public ChineseBean(){}

	public ChineseBean(int indexes, int position, String chinese, String classId) {
		this.indexes = indexes;
		this.position = position;
		this.chinese = chinese;

		// A null or empty classId falls back to "l00xz" plus the index, padded to at least three
		// digits.
		if (classId != null && classId.length() != 0) {
			this.classId = classId;
		} else {
			StringBuilder sb = new StringBuilder("l00xz");
			String insert = "";
			// Padding examples: 7 gives "l00xz007", 42 gives "l00xz042", 123 gives "l00xz123", and
			// 1234 gets no padding ("l00xz1234").
			if (indexes < 10) {
				insert = "00";
			} else if (indexes < 100) {
				insert = "0";
			}
			sb.append(insert).append(indexes);
			this.classId = sb.toString();
		}
	}

	@Override
	public boolean equals(Object obj) {
		if (obj != null && obj instanceof ChineseBean) {
			ChineseBean newBean = (ChineseBean) obj;
			// Equal only when class id, indexes and position match and chinese matches ignoring
			// case; this bean's classId and chinese must be non-null.
			if (this.classId.equals(newBean.classId) &&
					this.indexes == newBean.indexes &&
					this.position == newBean.position &&
					this.chinese.equalsIgnoreCase(newBean.chinese)) {
				return true;
			}
		}

		return false;
	}

    public String getClassId() {
        return classId;
    }

    public void setClassId(String classId) {
        this.classId = classId;
    }

    public int getIndexes() {
        return indexes;
    }

    public void setIndexes(int indexes) {
        this.indexes = indexes;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public String getChinese() {
        return chinese;
    }

    public void setChinese(String chinese) {
        this.chinese = chinese;
    }
}
