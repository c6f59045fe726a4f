package com.lanlavel.library.task;

/**
 * 任务优先级。PriorityExecutor 先执行排在前面的优先级，同一优先级按提交顺序执行。
 */
public enum Priority {

    /** 默认 */
    DEFAULT;
}
