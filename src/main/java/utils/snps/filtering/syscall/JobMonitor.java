/*
 * Blocks the caller by polling SyscallJob threads every monitoringInterval milliseconds until each
 * sets jobDone, then returns true only if every job also set success.
 */
package utils.snps.filtering.syscall;

import java.util.ArrayList;

public class JobMonitor {

	int monitoringInterval = 1000;
	
	public boolean monitorJobs (ArrayList<SyscallJob> syscallJobs) {
		boolean allJobsComplete = false;
		boolean allJobsSuccessful = true;
		
		/* ensure that all of the threads have completed */
		while (allJobsComplete == false) {
			try {
				Thread.sleep(monitoringInterval);
			} catch (InterruptedException e) {
				// do nothing
			}

			// Reset on each pass; any unfinished job clears it, so the loop sleeps and checks
			// again.
			allJobsComplete = true;

			for (SyscallJob syscallJob : syscallJobs) {
				if (syscallJob.jobDone == false) allJobsComplete = false;
			}
		}
		
		for (SyscallJob syscallJob : syscallJobs) {
			if (syscallJob.success == false) allJobsSuccessful = false;
		}
			
		System.out.println ("allJobsComplete = " + allJobsComplete);
		System.out.println ("allJobsSuccessful = " + allJobsSuccessful);
		
		if ((allJobsComplete) && (allJobsSuccessful)) return true;
		else return false;
	}

}
