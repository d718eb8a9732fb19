package model;

import com.uhf.api.cls.q_2;

// One entry of the inventory protocol list that initReader sets (m_2.b).
public final class InvTagFilter {
    public int value;
    public final boolean option;
    public q_2 protocol;

    public InvTagFilter(int value, boolean option) {
        this.value = value;
        this.option = option;
    }
}
