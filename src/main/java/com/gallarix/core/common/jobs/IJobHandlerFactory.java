package com.gallarix.core.common.jobs;

/**
 * Gives the handler of a job type; null for a type it does not know.
 */
public interface IJobHandlerFactory {
    IJobHandler createJobHandler(String type);
}
