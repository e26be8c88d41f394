/*
 * Holds an ordered list of Condition callbacks and passes each connection event to them in
 * insertion order, stopping at the first one that returns false. Each notify method returns true
 * only when every condition agreed, so an empty list always yields true and conditions after a
 * refusal are not called.
 */
package com.zalnetro.packet;

import com.zalnetro.GameApp;

import java.util.ArrayList;

/**
 * Collect a list of condition, check the result later.
 */
public class ConditionList {

    ArrayList<Condition> conditions = new ArrayList<Condition>();

    public void add(Condition condition) {
        conditions.add(condition);
    }

    public void remove(Condition condition) {
        conditions.remove(condition);
    }

    public boolean notifyConnected() {
        for (Condition condition : conditions) {
            if (false == condition.onConnected())
                return false;
        }
        return true;
    }

    public boolean acceptAll(Packet packet) {
		if (GameApp.gameView != null) {
			// While a game view exists, the whole pass runs holding its monitor; otherwise the
			// same loop runs without a lock.
			synchronized (GameApp.gameView) {
				for (Condition condition : conditions) {
					if (false == condition.accept(packet))
						return false;
				}
			}
		} else {
			for (Condition condition : conditions) {
				if (false == condition.accept(packet))
					return false;
			}
		}
        return true;
    }

    public boolean notifyDisconnected() {
        for (Condition condition : conditions) {
            if (false == condition.onDisconnected()) {
                return false;
            }
        }
        return true;
    }
}
