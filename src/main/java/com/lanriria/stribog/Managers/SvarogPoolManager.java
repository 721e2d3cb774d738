/*
 * Keeps an in-memory queue of executable tasks fed from the database: pollTasks runs the query in
 * getObjectsToProcess for VALID tasks under jobs in TASK_GEN status, builds an ISvarogTask for
 * each through generateTaskByType, moves it to QUEUED and commits, and workers then drain the
 * queue with getTasks. Finished tasks come back through purgeFinishedTasks into a second queue,
 * and cleanPurgedTasks saves them as FINISHED in one batch. Both queues, the cached rule objects
 * and the reader, writer and workflow built in the constructor are shared by every call.
 * setWorkManager has to be called before pollTasks finds a non-empty queue, because pollTasks
 * reads the manager's class at that point.
 */
package com.lanriria.stribog.Managers;

import com.lanriria.stribog.ISvarogTask;
import com.lanriria.stribog.StribogException;
import com.lanriria.stribog.SvarogAutoApproveTask;
import com.lanriria.stribog.SvarogAutoRefusalApplication;
import com.lanriria.stribog.SvarogCalculationTask;
import com.lanriria.stribog.SvarogCalculation_2Task;
import com.lanriria.stribog.SvarogExtractionAdHoc;
import com.lanriria.stribog.SvarogExtractionRandomTask;
import com.lanriria.stribog.SvarogExtractionRankTask;
import com.lanriria.stribog.SvarogProcessPaymentTask;
import com.lanriria.stribog.SvarogRankingTask;
import com.lanriria.stribog.SvarogRankingTask2017;
import com.lanriria.stribog.SvarogRankingTaskBase;
import com.lanriria.stribog.SvarogSelectRefusalApplication;
import com.lanriria.stribog.SvarogSelectionPaymentTask;
import com.lanriria.stribog.SvarogSvCalculation;
import com.lanriria.stribog.SvarogTask;
import com.lanriria.stribog.SvarogTransitionTask;
import com.lanriria.stribog.Workers.ISvarogWorker;
import com.lanriria.svarog.SvException;
import com.lanriria.svarog.SvLock;
import com.lanriria.svarog.SvReader;
import com.lanriria.svarog.SvWorkflow;
import com.lanriria.svarog.SvWriter;
import com.lanriria.svarog.svCONST;
import com.lanriria.svarog_common.DbDataArray;
import com.lanriria.svarog_common.DbDataObject;
import com.lanriria.svarog_common.DbQueryExpression;
import com.lanriria.svarog_common.DbQueryObject;
import com.lanriria.svarog_common.DbSearchCriterion;
import com.lanriria.svarog_common.DbSearchCriterion.DbCompareOperand;
import com.lanriria.svarog_common.DbSearchExpression;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.joda.time.DateTime;

/**
 * Implements ISvarogPoolManager. Several instance fields act as lazily filled caches that are kept
 * for the life of the instance.
 */
public class SvarogPoolManager implements ISvarogPoolManager{
	/**
	 * Tasks that are built and committed as QUEUED but not yet handed to a worker. It is a
	 * concurrent queue, so getTasks, returnTaskToPool and pollTasks can add and remove entries
	 * without extra locking.
	 */
	ConcurrentLinkedQueue<ISvarogTask> taskList = new ConcurrentLinkedQueue<ISvarogTask>();
	
	final static Logger log4j = LogManager.getLogger(SvarogPoolManager.class.getName());
	ISvarogWorkerManager workManager;
	DbDataObject dbtJobTask;
	DbDataObject dbtTaskType;
	DbDataObject dbtJobObject;
	DbDataObject dbtJob;
	DbDataObject dbl;
	SvReader svr;
	SvWriter svw;
	SvWorkflow workflow;
	DbDataObject DboCalcRule;
	DbDataObject DboCalcRule2016;
	DbDataObject DboCalcRule2017;
	DbDataObject DboRankRule;
	DbDataObject DboRankAnimalRule2017;
	DbDataObject DboRankLandRule2017;
	DbDataObject DboExtractionRandomRule;
	DbDataObject DboExtractionRankRule;
	/**
	 * Upper bound on how many rows one pollTasks call walks through. The loop takes the smaller of
	 * this and the number of rows the query returned.
	 */
	int pollNumber = 10000;
	/**
	 * pollTasks queries the database only while the queue holds at most this many tasks. With 0, a
	 * poll does nothing until the queue is empty.
	 */
	int minPoolSize = 0;
	
	/**
	 * Tasks reported finished by purgeFinishedTasks that are waiting to be written back as
	 * FINISHED by cleanPurgedTasks. Tasks whose save failed are put back here.
	 */
	ConcurrentLinkedQueue<ISvarogTask> tasksToBeCleaned = new ConcurrentLinkedQueue<ISvarogTask>();
	
	/**
	 * Cache of rule objects found by RULE_NAME for the parameter-driven task types in
	 * generateTaskByType. The cases share it, entries are only ever added, and a rule is queried
	 * at most once per name as long as the query succeeds.
	 */
	List<DbDataObject> rules = new ArrayList<DbDataObject>();
	
	/**
	 * Opens one long-running reader under the service user, with a writer and a workflow built on
	 * top of it. These objects stay in fields and are reused by every poll and every clean. Any
	 * SvException is logged and rethrown, so no half-built manager is returned.
	 */
	public SvarogPoolManager(String token) throws SvException{

		try {
				svr = new SvReader(token);
				svr.switchUser(svCONST.serviceUser);
				svr.setIsLongRunning(true);
				// Auto-commit is off, so the QUEUED moves in pollTasks and the batch saves in
				// cleanPurgedTasks take effect only at the explicit dbCommit calls, and a failure
				// can roll them back.
				svr.dbSetAutoCommit(false);
				svw = new SvWriter(svr);
				svw.setIsLongRunning(true);
				workflow = new SvWorkflow(svr);
				workflow.setIsLongRunning(true);
				// Descriptor objects loaded once at the current time. pollTasks uses their object
				// ids as the type ids when it looks up job tasks, task types, job objects and
				// jobs.
				dbtJobTask = svr.getObjectById(76L, 50L, new DateTime());
				dbtTaskType = svr.getObjectById(73L, 50L, new DateTime());
				dbtJobObject = svr.getObjectById(77L, 50L, new DateTime());
				dbtJob = svr.getObjectById(72L, 50L, new DateTime());
				dbl = SvReader.getLinkType("LINK_JOB_OBJECT_WITH_TASK", 77L, 74L);
		} catch (SvException e) {
			log4j.error("Error instantiating SvarogPoolManager", e);
			throw e;
		}
	
	}
	
	/**
	 * Removes up to numTasks tasks from the head of the queue, in FIFO order. For example,
	 * numTasks=3 with 5 queued returns the first 3 and leaves 2. An empty queue gives an empty
	 * list, never null.
	 */
	@Override
	public List<ISvarogTask> getTasks(Integer numTasks){
		
		List<ISvarogTask> tasksToReturn = new ArrayList<ISvarogTask>();
		Integer counter = 0;
		// The counter counts attempts, not tasks returned. If another thread empties the queue
		// between peek and poll, poll yields null, that slot is skipped, and the call can return
		// fewer than numTasks.
		while(taskList.peek()!=null && counter < numTasks) {
			ISvarogTask currTask = taskList.poll();
			if(currTask!=null) {
				tasksToReturn.add(currTask);
			}
			
			counter++;
		}
		
		return tasksToReturn;
	}
	
	/**
	 * Puts an unfinished task back at the tail, so it runs after the tasks already waiting. It
	 * always reports true.
	 */
	@Override
	public Boolean returnTaskToPool(ISvarogTask task){
		taskList.add(task);
		return true;
	}
	
	/**
	 * Returns the number of tasks built in this call. If none were built but the queue still holds
	 * tasks, it returns the queue size instead. An error resets the built count to 0 before that
	 * check.
	 */
	@Override
	public int pollTasks(){
		int fetchedTasks = 0;
		ArrayList<ISvarogTask> svList = new ArrayList<ISvarogTask>();
		// Holds the lock key last taken, so the catch block can release it if an exception is
		// thrown after the lock was acquired.
		String lockedTask = null;
		try {
			// With minPoolSize 0, no query is made while any task is still queued. Queued tasks
			// are therefore worked off before new ones are fetched.
			if(taskList.size() <= minPoolSize) {
				DbDataArray dbarr = getObjectsToProcess(svr);
				ArrayList<DbDataObject> dbTaskList = dbarr.getItems();
				// Rows come from getObjectsToProcess ordered by object id. Each row is locked,
				// checked for a dependency, turned into a task and moved to QUEUED, all inside one
				// transaction.
				for (int i = 0; i < Integer.min(pollNumber,dbTaskList.size()); i++) {
					// The lock key is built from the task's object id. If the lock is not granted,
					// the row is skipped in this poll and stays VALID for a later one.
					Boolean locked = SvLock.getLock("PM-TASK-"+dbTaskList.get(i).getObject_id(), false);
					if (locked) {
						lockedTask = "PM-TASK-"+dbTaskList.get(i).getObject_id();
						
						//we need to check if task has its dependency on task and if is that job in FINISHED status
						DbDataObject currTask = dbTaskList.get(i);
						// String.valueOf on a null value gives the text "null". That is why the
						// next test checks for "null" as well as for an empty string.
						String dependentId = String.valueOf(currTask.getVal("DEPENDENT_TASK_ID"));
						
						if(dependentId != null && !dependentId.equals("") && !dependentId.equals("null")) {
							//currTask has dependency. We need to check if dependent job is finished
							Long dependentTaskId = Long.valueOf(dependentId);
							DbDataObject dependentObject = svr.getObjectById(dependentTaskId, 74L, new DateTime());
							if(dependentObject != null) {
								
								// A dependency that is not FINISHED releases the lock and skips
								// the row. The row is not moved, so it stays VALID and is checked
								// again on the next poll.
								if(!dependentObject.getStatus().equals("FINISHED")) {
									//skip this task and unlock it
									SvLock.releaseLock("PM-TASK-"+dbTaskList.get(i).getObject_id());
									continue;
								}							
							}else {
								log4j.error("Can't fetch dependent object although DEPENDENT_TASK_ID exists! Object id:" + dependentId);
							}
						
						}
						
						ISvarogTask svt = null;
						// The task's parent is its job task. The job task's TASK_TYPE value points
						// to the task-type object that decides which ISvarogTask class to use.
						DbDataObject parent = svr.getObjectById(dbTaskList.get(i).getParent_id(), 
								dbtJobTask.getObject_id(), new DateTime());
						if (parent != null) {
							// The cast expects TASK_TYPE to be stored as a Long.
							Long tasktypeId = (Long) parent.getVal("TASK_TYPE");
							DbDataObject taskType = svr.getObjectById(tasktypeId, dbtTaskType.getObject_id(), new DateTime());
							svt = generateTaskByType(svr, taskType,parent,svt);
							// The database row is attached to the task so that cleanPurgedTasks
							// can later set it to FINISHED through getSvObject.
							svt.setSvObject(dbTaskList.get(i));
							
							/**
							 * Fill objects for processing
							 */
							Long objId = (Long) dbTaskList.get(i).getVal("TASK_OBJ_ID");
							DbDataArray linkedObjects= new DbDataArray();
							
							// A task with TASK_OBJ_ID works on that single job object. A task
							// without it gets every job object under the job, which is found as
							// the parent of the job task.
							if (objId != null){
								//fetch single object for processing
								DbDataObject dbo = svr.getObjectById(objId, dbtJobObject.getObject_id(), new DateTime());
								linkedObjects.addDataItem(dbo);
							}
							
							else{
								//fetch all objects in this job, for processing
								
								Long jobParentId=parent.getParent_id();
								// The job is loaded only to take its object id for the children
								// query.
								DbDataObject jobParentObject = svr.getObjectById(jobParentId, dbtJob.getObject_id(), new DateTime());
								DbDataArray linkedObjectsArray = svr.getObjectsByParentId(jobParentObject.getObject_id(), 
										77L, new DateTime(), 0, 0, null);
								linkedObjects=linkedObjectsArray;
							}
							
							svt.setObjects(linkedObjects.getItems());
							// The in-memory id is "TASK-" followed by the database object id. For
							// example, object 1234 becomes "TASK-1234".
							svt.setId("TASK-"+dbTaskList.get(i).getObject_id());
							// Moving the row out of VALID keeps the VALID-only query in
							// getObjectsToProcess from returning it again. The move is not
							// committed until after the loop.
							workflow.moveObject(dbTaskList.get(i), "QUEUED");
							svList.add(svt);

							 fetchedTasks++;
						} else {
							log4j.error("Can't fetch parent object! Object id:" + dbTaskList.get(i).getParent_id());
						}
						// The lock is released as soon as the row is handled, whether or not a
						// task was built. This happens before the commit below.
						SvLock.releaseLock("PM-TASK-"+dbTaskList.get(i).getObject_id());
					}
				}
				// The commit happens only when at least one task was built. Tasks are added to the
				// queue only after their QUEUED status is committed, so a failed commit leaves
				// nothing queued.
				if(svList != null && svList.size()>0){
					svr.dbCommit();
					taskList.addAll(svList);
				}
				
			}
		} catch (SvException | RuntimeException e) {
			
			try {
				// On any SvException or RuntimeException, the tasks built in this poll are dropped
				// from svList, the held lock is released, and every uncommitted QUEUED move is
				// rolled back.
				fetchedTasks=0;
				log4j.error("Error polling tasks", e);
				if (lockedTask != null)
					SvLock.releaseLock(lockedTask);
				svr.dbRollback();
			} catch (SvException ex) {
				log4j.error("Can't rollback transaction", ex);
			}
			
		} finally {
			// The reader, writer and workflow are released at the end of every poll, success or
			// failure. The same field instances are used again by the next call.
			if(svr!=null){
				svr.release();
			}
			if(svw!=null){
				svw.release();
			}
			if(workflow!=null){
				workflow.release();
			}
		}
		if(!taskList.isEmpty()){
			// Example: no new rows, but 4 tasks still queued, gives a return value of 4.
			if (fetchedTasks == 0) {
				fetchedTasks = taskList.size();
			}
			
			// The check matches the exact class only, so a subclass of
			// SvarogInterruptWorkerManager is not notified. workManager must be non-null by this
			// point.
			if( workManager.getClass().equals(SvarogInterruptWorkerManager.class)){
				((SvarogInterruptWorkerManager)workManager).notifyNewTasks();
			}
		}
			
		return fetchedTasks;
	}
	
	/**
	 * Only moves every task from every worker's list into tasksToBeCleaned; it makes no database
	 * call. The worker keys are ignored. Errors are logged, and the method always returns true.
	 */
	@Override
	public Boolean purgeFinishedTasks(LinkedHashMap<ISvarogWorker, List<ISvarogTask>> finishedTaskList){
		
		try {
			
			try {
				
				Collection<List<ISvarogTask>> tasks = finishedTaskList.values();
				
				
				Iterator<List<ISvarogTask>> taskIt = tasks.iterator();
				while(taskIt.hasNext()) {
					List<ISvarogTask> currTaskList = taskIt.next();
					for (ISvarogTask currTask : currTaskList) {
						// Tasks are kept in the order the map iterates over them. A LinkedHashMap
						// iterates in insertion order.
						tasksToBeCleaned.add(currTask);
					}				
				}
			} catch (Exception e) {
				
				log4j.error("Error purging tasks", e);
			}
		} catch (Exception e) {
			log4j.error("Error purging tasks", e);
		}
		
		return true;
	}
	
	/**
	 * Drains tasksToBeCleaned, sets each task's database object to FINISHED, and saves all task
	 * objects and then all task details in one transaction. Returns true if at least one task was
	 * drained, even when the save then failed.
	 */
	@Override
	public Boolean cleanPurgedTasks() {
		
		Boolean retval = false;
		ArrayList<ISvarogTask> tasksCleaned = new ArrayList<ISvarogTask>();
		
		try {
			
			ArrayList<DbDataObject> tasksToMassUpdate = new ArrayList<DbDataObject>();
			ArrayList<DbDataObject> taskDetailsToMassUpdate = new ArrayList<DbDataObject>();
			// Each task drained is also recorded in tasksCleaned, so the catch block can put
			// exactly those tasks back for the next call.
			while(tasksToBeCleaned.peek()!=null) {
				
				retval = true;
				
				ISvarogTask currTask = tasksToBeCleaned.poll();				
				tasksCleaned.add(currTask);
			
					DbDataObject currDbo = currTask.getSvObject();
					// The status is set in memory only. It is written by the batch save below.
					currDbo.setStatus("FINISHED");
					
					if(currDbo != null) {	
						
						tasksToMassUpdate.add(currDbo);

						if(currTask!=null && currTask.getTaskDetails() != null) {
							taskDetailsToMassUpdate.addAll(currTask.getTaskDetails());
						}						
					}
			}				
			
			// Two batch saves replace one save per task. The details are written only when at
			// least one task object is saved, and a single dbCommit covers both saves.
			DbDataArray taskDbArray = new DbDataArray();
			taskDbArray.setItems(tasksToMassUpdate);
			
			DbDataArray taskDetDbArray = new DbDataArray();
			taskDetDbArray.setItems(taskDetailsToMassUpdate);
			
			if(!taskDbArray.getItems().isEmpty()) {
				svw.saveObject(taskDbArray, true);
				if(!taskDetDbArray.getItems().isEmpty()) {
					svw.saveObject(taskDetDbArray, true);
				}
				
				svw.dbCommit();
			}
			
		} catch (Exception e) {
			
			// Requeued tasks keep their in-memory FINISHED status, and they are saved again on the
			// next cleanPurgedTasks call. The rollback discards whatever part of the batch was
			// already written.
			log4j.error("Error cleaning tasks ", e);			
			// the tasks are saved at the next clean, and nothing of them now
			tasksToBeCleaned.addAll(tasksCleaned);
			try {
				svw.dbRollback();
			} catch (SvException ex) {
				log4j.error("Can't rollback transaction", ex);
			}
		} finally {
			// The writer is released after every clean, whether or not it failed.
			if(svw != null) {
				svw.release();
			}
		}
							
		return retval;
	}


	@Override
	public ISvarogWorkerManager getWorkManager() {
		
		return workManager;
	}
	/**
	 * Must be called before pollTasks ends with a non-empty queue, because pollTasks reads this
	 * manager's class at that point.
	 */
	@Override
	public void setWorkManager(ISvarogWorkerManager manager) {
		workManager = manager;
		
	}
	
	/**
	 * Releases the writer, reader and workflow in that order. Each one is released only if it was
	 * created.
	 */
	@Override
	public void shutdown(){
		if(svw!=null){
			svw.release();
		}
		if(svr!=null){
			svr.release();
		}
		if(workflow!=null){
			workflow.release();
		}
	}
	
	/**
	 * Number of finished tasks still waiting for cleanPurgedTasks.
	 */
	@Override
	public Integer getTaskToCleanCount() {
		return tasksToBeCleaned.size();
	}

	
	/**
	 * This method gets the tasks in VALID status belonging to jobs in TASK_GEN status,
	 * limited to a fixed number of objects
	 * 
	 * @param svr the SvReader instance
	 * @return The list of objects matching the criteria
	 */
	private DbDataArray getObjectsToProcess(SvReader svr) throws StribogException{
		// Builds a three-level query, job then job task then task. Each level is joined to the
		// next with an inner join on the child link, so only tasks under a job task under a
		// matching job are found.
		try{
			DbDataArray ret=null;
			ArrayList<String> orderFields=new ArrayList<String>();
			// Orders the task rows by object id, so pollTasks handles older ids first.
			orderFields.add( "TBL2.OBJECT_ID" );
			
			// Descriptors are loaded with a null date. Their field lists supply the columns for
			// each level of the query.
			DbDataObject repoDbt = svr.getObjectById(1L, 50L, null);
			DbDataObject jobDbt = svr.getObjectById(72L, 50L, null);
			DbDataObject jobTaskDbt =svr.getObjectById(76L, 50L, null);
			DbDataObject taskDbt = svr.getObjectById(74L, 50L, null);

			DbDataArray repoFields = SvReader.getFields(repoDbt.getObject_id());
			DbDataArray jobFields = SvReader.getFields(jobDbt.getObject_id());
			DbDataArray jobTaskFields = SvReader.getFields(jobTaskDbt.getObject_id());
			DbDataArray taskFields = SvReader.getFields(taskDbt.getObject_id());
			// Prepare job status search expression
			DbSearchExpression jobStatusSearch = new DbSearchExpression();
			DbSearchCriterion jobStatusCrit = new DbSearchCriterion("STATUS",
					DbCompareOperand.EQUAL, "TASK_GEN");
			jobStatusSearch.addDbSearchItem(jobStatusCrit);
			// Prepare task status search expression
			DbSearchExpression taskStatusSearch = new DbSearchExpression();
			DbSearchCriterion taskStatusCrit = new DbSearchCriterion("STATUS",
					DbCompareOperand.EQUAL, "VALID");
			taskStatusSearch.addDbSearchItem(taskStatusCrit);
			// Prepare entire query expression
			DbQueryExpression q = new DbQueryExpression();				
			// Add JOB to the query 
			DbQueryObject itJob = new DbQueryObject(repoDbt, repoFields, jobDbt, jobFields, jobStatusSearch, null, null);
			// The job filter is STATUS = TASK_GEN. Tasks under jobs in any other status are never
			// returned.
			itJob.setJoinToNext(DbQueryObject.DbJoinType.INNER);
			itJob.setLinkToNextType(DbQueryObject.LinkType.CHILD);	
			// Add JOB_TASK to the query 
			DbQueryObject itJobTask = new DbQueryObject(repoDbt, repoFields, jobTaskDbt, jobTaskFields, null, null, null);
			itJobTask.setJoinToNext(DbQueryObject.DbJoinType.INNER);
			itJobTask.setLinkToNextType(DbQueryObject.LinkType.CHILD);
			// Add TASK to the query 
			DbQueryObject itTask = new DbQueryObject(repoDbt, repoFields, taskDbt, taskFields, taskStatusSearch, null, orderFields);
			itTask.setIsReturnType(true);
			// Get final objects based on this query
			q.addItem(itJob);
			q.addItem(itJobTask);
			q.addItem(itTask);
				
			// 100 and 0 are passed to getObjects. The method's doc describes the result as limited
			// to a fixed number of objects.
			ret = svr.getObjects(q, 100, 0);
			return ret;
		}catch(SvException e){
			log4j.error(e);
			// The SvException is logged and wrapped, so pollTasks sees a StribogException and
			// rolls back.
			throw new StribogException("could not get objects to process", svr.getInstanceUser(),e);
		}
	}
	
	/**
	 * 
	 * @param svr Current Svarog connection
	 * @param taskType Task type
	 * @param jobTask Job task holding the parameters for some task types
	 * @param svt Task instance to be replaced by the generated one
	 * @return return ISvarogTask of framework
	 */
	private ISvarogTask generateTaskByType(SvReader svr, DbDataObject taskType ,DbDataObject jobTask, ISvarogTask svt) throws StribogException{
		
		// Chooses the task class from the type object's TASK_OBJECT_TYPE. A null value makes the
		// switch throw NullPointerException. Any string not listed below falls to the generic
		// task.
		String taskTypeString = (String)taskType.getVal("TASK_OBJECT_TYPE");
		
		switch (taskTypeString) {
			// The fixed-rule cases look up one named rule in the rule type by RULE_NAME on first
			// use and keep it in its own field. Later tasks of the same type reuse that object
			// without a query.
			case "CALC":{
				try {
					if (DboCalcRule == null) {
						DbSearchExpression searchExpr = new DbSearchExpression();
						DbSearchCriterion searchMe = new DbSearchCriterion("RULE_NAME", DbCompareOperand.EQUAL, "calcApplication_edbar2016");
						searchExpr.addDbSearchItem(searchMe);
						DbDataArray dbaRule = svr.getObjects(searchExpr,Long.valueOf(67), null, 0, 0);
						// get(0) takes the first match. If no rule with that name exists, it
						// throws IndexOutOfBoundsException, which pollTasks treats as a failed
						// poll.
						DboCalcRule = dbaRule.getItems().get(0);
					}
					svt = new SvarogCalculationTask();
					svt.setRuleDbo(DboCalcRule);
				}catch(SvException e){
					log4j.error(e);
					throw new StribogException("could not generate task by type: "+taskType.getObject_id().toString(), svr.getInstanceUser(), e);
				}
				break;
			}
			
			case "CALC_2016":{
				try {
					if (DboCalcRule2016 == null) {
						DbSearchExpression searchExpr = new DbSearchExpression();
						DbSearchCriterion searchMe = new DbSearchCriterion("RULE_NAME", DbCompareOperand.EQUAL, "calcApplication_edbar2016_1");
						searchExpr.addDbSearchItem(searchMe);
						DbDataArray dbaRule = svr.getObjects(searchExpr,Long.valueOf(67), null, 0, 0);
						DboCalcRule2016 = dbaRule.getItems().get(0);
					}
					// CALC_2016 uses the second calculation class. CALC and CALC_2017 both use
					// SvarogCalculationTask, each with a different rule.
					svt = new SvarogCalculation_2Task();
					svt.setRuleDbo(DboCalcRule2016);
				}catch(SvException e){
					log4j.error(e);
					throw new StribogException("could not generate task by type: "+taskType.getObject_id().toString(), svr.getInstanceUser(), e);
				}
				break;
			}	
			
			case "CALC_2017":{
				try {
					if (DboCalcRule2017 == null) {
						DbSearchExpression searchExpr = new DbSearchExpression();
						DbSearchCriterion searchMe = new DbSearchCriterion("RULE_NAME", DbCompareOperand.EQUAL, "calcApplication_edbar2017");
						searchExpr.addDbSearchItem(searchMe);
						DbDataArray dbaRule = svr.getObjects(searchExpr,Long.valueOf(67), null, 0, 0);
						DboCalcRule2017 = dbaRule.getItems().get(0);
					}
					svt = new SvarogCalculationTask();
					svt.setRuleDbo(DboCalcRule2017);
				}catch(SvException e){
					log4j.error(e);
					throw new StribogException("could not generate task by type: "+taskType.getObject_id().toString(), svr.getInstanceUser(), e);
				}
				break;
			}
			
			// The parameter-driven cases parse PARAMS as ';'-separated name=value pairs. The value
			// of params.task.transition_rule_code names the rule to attach.
			case "CALCULATION":{
				try {
					
					DbDataObject ruleToBeExecuted = null;
					// CALCULATION, SVCALC, RANKING and TRANSFER_APPS_TO_ADM_CONTROL read PARAMS
					// from the task type. The payment, approval and refusal cases read it from the
					// job task. A null PARAMS throws on split.
					String params = (String) taskType.getVal("PARAMS");
					LinkedHashMap<Object,Object> paramsToSend = new LinkedHashMap<Object,Object>();
					// Example: "params.task.transition_rule_code=R1;x=5" yields the pairs
					// {params.task.transition_rule_code=R1, x=5}, and the rule attached is the one
					// named R1.
					List<String> paramsList = Arrays.asList(params.split("\\;"));
					
					for (int i = 0; i < paramsList.size(); i++) {
						String tempParam = paramsList.get(i);
						if (tempParam.contains("=")) {
							// The limit -1 keeps a trailing empty value, so "a=" gives name "a"
							// and value "". Only the text up to a second '=' is kept: "a=b=c"
							// gives value "b". Entries without '=' are ignored.
							String[] splitedParam = tempParam.split("=", -1);
							String paramName = splitedParam[0];
							String paramValue = splitedParam[1];
							
							if(paramName != null && paramValue != null) {
								paramsToSend.put(paramName, paramValue);
								
								if (paramName.equals("params.task.transition_rule_code")) {
									
									// The loop has no break, so if the cache holds several rules
									// with that name, the last one wins.
									for (DbDataObject currRule : rules) {
										if(currRule.getVal("RULE_NAME").equals(paramValue)) {
											ruleToBeExecuted = currRule;
										}
									}
									
									
									// Only names missing from the cache are queried. The result is
									// added to the shared cache, so later task types with the same
									// rule name skip the query.
									if(ruleToBeExecuted == null) {
										DbSearchExpression searchExpr = new DbSearchExpression();
										DbSearchCriterion searchMe = new DbSearchCriterion("RULE_NAME", DbCompareOperand.EQUAL, paramValue);
										searchExpr.addDbSearchItem(searchMe);
										DbDataArray dbaRule = svr.getObjects(searchExpr,Long.valueOf(67), null, 0, 0);
										ruleToBeExecuted = dbaRule.getItems().get(0);
										rules.add(ruleToBeExecuted);
									}
									
								}
								
							}
							
						}
					}
					
					// If PARAMS held no rule-code entry, the rule is null when it is attached. In
					// this case the parsed pairs are not passed to the task.
					svt = new SvarogCalculation_2Task();
					svt.setRuleDbo(ruleToBeExecuted);
					
				}catch(SvException e){
					log4j.error(e);
					throw new StribogException("could not generate task by type: "+taskType.getObject_id().toString(), svr.getInstanceUser(), e);
				}
				break;				
				
			}
			
			case "SVCALC":{
				try {
					
					DbDataObject ruleToBeExecuted = null;
					String params = (String) taskType.getVal("PARAMS");
					LinkedHashMap<Object,Object> paramsToSend = new LinkedHashMap<Object,Object>();
					List<String> paramsList = Arrays.asList(params.split("\\;"));
					
					for (int i = 0; i < paramsList.size(); i++) {
						String tempParam = paramsList.get(i);
						if (tempParam.contains("=")) {
							String[] splitedParam = tempParam.split("=", -1);
							String paramName = splitedParam[0];
							String paramValue = splitedParam[1];
							
							if(paramName != null && paramValue != null) {
								paramsToSend.put(paramName, paramValue);
								
								if (paramName.equals("params.task.transition_rule_code")) {
									
									for (DbDataObject currRule : rules) {
										if(currRule.getVal("RULE_NAME").equals(paramValue)) {
											ruleToBeExecuted = currRule;
										}
									}
									
									
									if(ruleToBeExecuted == null) {
										DbSearchExpression searchExpr = new DbSearchExpression();
										DbSearchCriterion searchMe = new DbSearchCriterion("RULE_NAME", DbCompareOperand.EQUAL, paramValue);
										searchExpr.addDbSearchItem(searchMe);
										DbDataArray dbaRule = svr.getObjects(searchExpr,Long.valueOf(67), null, 0, 0);
										ruleToBeExecuted = dbaRule.getItems().get(0);
										rules.add(ruleToBeExecuted);
									}
									
								}
								
							}
							
						}
					}
					
					// Same parsing and rule lookup as CALCULATION, but it builds
					// SvarogSvCalculation, again without the parsed pairs.
					svt = new SvarogSvCalculation();
					svt.setRuleDbo(ruleToBeExecuted);
					
				}catch(SvException e){
					log4j.error(e);
					throw new StribogException("could not generate task by type: "+taskType.getObject_id().toString(), svr.getInstanceUser(), e);
				}
				break;				
				
			}
			
			case "RANKING":{
				try {
					
					DbDataObject ruleToBeExecuted = null;
					String params = (String) taskType.getVal("PARAMS");
					LinkedHashMap<Object,Object> paramsToSend = new LinkedHashMap<Object,Object>();
					List<String> paramsList = Arrays.asList(params.split("\\;"));
					
					for (int i = 0; i < paramsList.size(); i++) {
						String tempParam = paramsList.get(i);
						if (tempParam.contains("=")) {
							String[] splitedParam = tempParam.split("=", -1);
							String paramName = splitedParam[0];
							String paramValue = splitedParam[1];
							
							if(paramName != null && paramValue != null) {
								paramsToSend.put(paramName, paramValue);
								
								if (paramName.equals("params.task.transition_rule_code")) {
									
									for (DbDataObject currRule : rules) {
										if(currRule.getVal("RULE_NAME").equals(paramValue)) {
											ruleToBeExecuted = currRule;
										}
									}
									
									
									if(ruleToBeExecuted == null) {
										DbSearchExpression searchExpr = new DbSearchExpression();
										DbSearchCriterion searchMe = new DbSearchCriterion("RULE_NAME", DbCompareOperand.EQUAL, paramValue);
										searchExpr.addDbSearchItem(searchMe);
										DbDataArray dbaRule = svr.getObjects(searchExpr,Long.valueOf(67), null, 0, 0);
										ruleToBeExecuted = dbaRule.getItems().get(0);
										rules.add(ruleToBeExecuted);
									}
									
								}
								
							}
							
						}
					}
					
					// Same parsing and rule lookup, building SvarogRankingTaskBase without the
					// parsed pairs.
					svt = new SvarogRankingTaskBase();
					svt.setRuleDbo(ruleToBeExecuted);
					
				}catch(SvException e){
					log4j.error(e);
					throw new StribogException("could not generate task by type: "+taskType.getObject_id().toString(), svr.getInstanceUser(), e);
				}
				break;				
				
			}

			// RANK and the two 2017 ranking cases use the fixed-rule pattern. Both 2017 cases
			// build SvarogRankingTask2017, each with its own rule.
			case "RANK":{
				try {
					if (DboRankRule == null) {
						DbSearchExpression searchExpr = new DbSearchExpression();
						DbSearchCriterion searchMe = new DbSearchCriterion("RULE_NAME", DbCompareOperand.EQUAL, "rankApplication_edbar2016");
						searchExpr.addDbSearchItem(searchMe);
						DbDataArray dbaRule = svr.getObjects(searchExpr,Long.valueOf(67), null, 0, 0);
						DboRankRule = dbaRule.getItems().get(0);
					}
					svt = new SvarogRankingTask();
					svt.setRuleDbo(DboRankRule);
				}catch(SvException e){
					log4j.error(e);
					throw new StribogException("could not generate task by type: "+taskType.getObject_id().toString(), svr.getInstanceUser(), e);
				}
				break;
			}
			case "RANK_ANIMAL_2017":{
				try {
					if (DboRankAnimalRule2017 == null) {
						DbSearchExpression searchExpr = new DbSearchExpression();
						DbSearchCriterion searchMe = new DbSearchCriterion("RULE_NAME", DbCompareOperand.EQUAL, "rankApplication_edbar2017");
						searchExpr.addDbSearchItem(searchMe);
						DbDataArray dbaRule = svr.getObjects(searchExpr,Long.valueOf(67), null, 0, 0);
						DboRankAnimalRule2017 = dbaRule.getItems().get(0);
					}
					svt = new SvarogRankingTask2017();
					svt.setRuleDbo(DboRankAnimalRule2017);
				}catch(SvException e){
					log4j.error(e);
					throw new StribogException("could not generate task by type: "+taskType.getObject_id().toString(), svr.getInstanceUser(), e);
				}
				break;
			}
			case "RANK_LAND_2017":{
				try {
					if (DboRankLandRule2017 == null) {
						DbSearchExpression searchExpr = new DbSearchExpression();
						DbSearchCriterion searchMe = new DbSearchCriterion("RULE_NAME", DbCompareOperand.EQUAL, "rankApplicationLand_edbar2017");
						searchExpr.addDbSearchItem(searchMe);
						DbDataArray dbaRule = svr.getObjects(searchExpr,Long.valueOf(67), null, 0, 0);
						DboRankLandRule2017 = dbaRule.getItems().get(0);
					}
					svt = new SvarogRankingTask2017();
					svt.setRuleDbo(DboRankLandRule2017);
				}catch(SvException e){
					log4j.error(e);
					throw new StribogException("could not generate task by type: "+taskType.getObject_id().toString(), svr.getInstanceUser(), e);
				}
				break;
			}

			// The extraction types get no rule and no parameters. Each one maps to the random,
			// rank or ad hoc extraction class.
			case "EXTRACTION_RANDOM":
				svt = new SvarogExtractionRandomTask();
				break;
			case "EXTRACTION_ANIMAL_RANDOM_2016": //nasumicna ekstrakcija za zivotinje
				svt = new SvarogExtractionRandomTask();
				break;
			case "EXTRACTION_ANIMAL_RANK_2016": //rank ekstrakcija za zivotinje
				svt = new SvarogExtractionRankTask();
				break;	
			case "EXTRACTION_ANIMAL_RANK_2017": //rank ekstrakcija za zivotinje
				svt = new SvarogExtractionRankTask();
				break;	
			case "EXTRACTION_RANK":
				svt = new SvarogExtractionRankTask();
				break;
				
			case "EXTRACTION_ADHOC":
				svt = new SvarogExtractionAdHoc();
				break;
			
			case "EXTRACTION_PARCEL_RANDOM_2016": //nasumicna ekstrakcija za parcele
				svt = new SvarogExtractionRandomTask();
				break;
			case "EXTRACTION_PARCEL_RANK_2016": //rank ekstrakcija za parcele
				svt = new SvarogExtractionRankTask();
				break;	
				
			//ekstrakcije za parcele 2017
			case "EXTRACTION_PARCEL_RANDOM_2017": //nasumicna ekstrakcija za parcele
				svt = new SvarogExtractionRandomTask();
				break;
			case "EXTRACTION_PARCEL_RANK_2017": //rank ekstrakcija za parcele
				svt = new SvarogExtractionRankTask();
				break;	
			
				
			// This case, like the payment, approval and refusal cases after it, also passes all
			// parsed pairs to the task through setAdditionalParams.
			case "TRANSFER_APPS_TO_ADM_CONTROL":{
				try {
					
					DbDataObject ruleToBeExecuted = null;
					String params = (String) taskType.getVal("PARAMS");
					LinkedHashMap<Object,Object> paramsToSend = new LinkedHashMap<Object,Object>();
					List<String> paramsList = Arrays.asList(params.split("\\;"));
					
					for (int i = 0; i < paramsList.size(); i++) {
						String tempParam = paramsList.get(i);
						if (tempParam.contains("=")) {
							String[] splitedParam = tempParam.split("=", -1);
							String paramName = splitedParam[0];
							String paramValue = splitedParam[1];
							
							if(paramName != null && paramValue != null) {
								paramsToSend.put(paramName, paramValue);
								
								if (paramName.equals("params.task.transition_rule_code")) {
									
									for (DbDataObject currRule : rules) {
										if(currRule.getVal("RULE_NAME").equals(paramValue)) {
											ruleToBeExecuted = currRule;
										}
									}
									
									
									if(ruleToBeExecuted == null) {
										DbSearchExpression searchExpr = new DbSearchExpression();
										DbSearchCriterion searchMe = new DbSearchCriterion("RULE_NAME", DbCompareOperand.EQUAL, paramValue);
										searchExpr.addDbSearchItem(searchMe);
										DbDataArray dbaRule = svr.getObjects(searchExpr,Long.valueOf(67), null, 0, 0);
										ruleToBeExecuted = dbaRule.getItems().get(0);
										rules.add(ruleToBeExecuted);
									}
									
								}
								
							}
							
						}
					}
					
					svt = new SvarogTransitionTask();
					svt.setRuleDbo(ruleToBeExecuted);
					// Every pair is passed along, including the rule-code entry itself.
					svt.setAdditionalParams(paramsToSend);
					
				}catch(SvException e){
					log4j.error(e);
					throw new StribogException("could not generate task by type: "+taskType.getObject_id().toString(), svr.getInstanceUser(), e);
				}
				break;				
				
			}
			
			// From here on, PARAMS is read from the job task rather than the task type, so these
			// parameters can differ per job task of the same type.
			case "SELECTION_PAY":{
				try {
					
					DbDataObject ruleToBeExecuted = null;
					String params = (String) jobTask.getVal("PARAMS");
					LinkedHashMap<Object,Object> paramsToSend = new LinkedHashMap<Object,Object>();
					List<String> paramsList = Arrays.asList(params.split("\\;"));
					
					for (int i = 0; i < paramsList.size(); i++) {
						String tempParam = paramsList.get(i);
						if (tempParam.contains("=")) {
							String[] splitedParam = tempParam.split("=", -1);
							String paramName = splitedParam[0];
							String paramValue = splitedParam[1];
							
							if(paramName != null && paramValue != null) {
								paramsToSend.put(paramName, paramValue);
								
								if (paramName.equals("params.task.transition_rule_code")) {
									
									for (DbDataObject currRule : rules) {
										if(currRule.getVal("RULE_NAME").equals(paramValue)) {
											ruleToBeExecuted = currRule;
										}
									}
									
									
									if(ruleToBeExecuted == null) {
										DbSearchExpression searchExpr = new DbSearchExpression();
										DbSearchCriterion searchMe = new DbSearchCriterion("RULE_NAME", DbCompareOperand.EQUAL, paramValue);
										searchExpr.addDbSearchItem(searchMe);
										DbDataArray dbaRule = svr.getObjects(searchExpr,Long.valueOf(67), null, 0, 0);
										ruleToBeExecuted = dbaRule.getItems().get(0);
										rules.add(ruleToBeExecuted);
									}
									
								}
								
							}
							
						}
					}
					
					svt = new SvarogSelectionPaymentTask();					
					svt.setRuleDbo(ruleToBeExecuted);
					svt.setAdditionalParams(paramsToSend);
					
				}catch(SvException e){
					log4j.error(e);
					throw new StribogException("could not generate task by type: "+taskType.getObject_id().toString(), svr.getInstanceUser(), e);
				}
				break;				
				
			}
			
			// Same job-task parsing and rule lookup, building SvarogProcessPaymentTask with the
			// rule and all parsed pairs.
			case "PROCESS_PAYMENT":{
				try {
					
					DbDataObject ruleToBeExecuted = null;
					String params = (String) jobTask.getVal("PARAMS");
					LinkedHashMap<Object,Object> paramsToSend = new LinkedHashMap<Object,Object>();
					List<String> paramsList = Arrays.asList(params.split("\\;"));
					
					for (int i = 0; i < paramsList.size(); i++) {
						String tempParam = paramsList.get(i);
						if (tempParam.contains("=")) {
							String[] splitedParam = tempParam.split("=", -1);
							String paramName = splitedParam[0];
							String paramValue = splitedParam[1];
							
							if(paramName != null && paramValue != null) {
								paramsToSend.put(paramName, paramValue);
								
								if (paramName.equals("params.task.transition_rule_code")) {
									
									for (DbDataObject currRule : rules) {
										if(currRule.getVal("RULE_NAME").equals(paramValue)) {
											ruleToBeExecuted = currRule;
										}
									}
									
									
									if(ruleToBeExecuted == null) {
										DbSearchExpression searchExpr = new DbSearchExpression();
										DbSearchCriterion searchMe = new DbSearchCriterion("RULE_NAME", DbCompareOperand.EQUAL, paramValue);
										searchExpr.addDbSearchItem(searchMe);
										DbDataArray dbaRule = svr.getObjects(searchExpr,Long.valueOf(67), null, 0, 0);
										ruleToBeExecuted = dbaRule.getItems().get(0);
										rules.add(ruleToBeExecuted);
									}
									
								}
								
							}
							
						}
					}
					
					svt = new SvarogProcessPaymentTask();					
					svt.setRuleDbo(ruleToBeExecuted);
					svt.setAdditionalParams(paramsToSend);
					
				}catch(SvException e){
					log4j.error(e);
					throw new StribogException("could not generate task by type: " + taskType.getObject_id().toString(), svr.getInstanceUser(), e);
				}
				break;				
				
			}
			
			// Same job-task parsing and rule lookup, building SvarogAutoApproveTask with the rule
			// and all parsed pairs.
			case "AUTOAPPROVE_TASK":{
				try {
					
					DbDataObject ruleToBeExecuted = null;
					String params = (String) jobTask.getVal("PARAMS");
					LinkedHashMap<Object,Object> paramsToSend = new LinkedHashMap<Object,Object>();
					List<String> paramsList = Arrays.asList(params.split("\\;"));
					
					for (int i = 0; i < paramsList.size(); i++) {
						String tempParam = paramsList.get(i);
						if (tempParam.contains("=")) {
							String[] splitedParam = tempParam.split("=", -1);
							String paramName = splitedParam[0];
							String paramValue = splitedParam[1];
							
							if(paramName != null && paramValue != null) {
								paramsToSend.put(paramName, paramValue);
								
								if (paramName.equals("params.task.transition_rule_code")) {
									
									for (DbDataObject currRule : rules) {
										if(currRule.getVal("RULE_NAME").equals(paramValue)) {
											ruleToBeExecuted = currRule;
										}
									}
									
									
									if(ruleToBeExecuted == null) {
										DbSearchExpression searchExpr = new DbSearchExpression();
										DbSearchCriterion searchMe = new DbSearchCriterion("RULE_NAME", DbCompareOperand.EQUAL, paramValue);
										searchExpr.addDbSearchItem(searchMe);
										DbDataArray dbaRule = svr.getObjects(searchExpr,Long.valueOf(67), null, 0, 0);
										ruleToBeExecuted = dbaRule.getItems().get(0);
										rules.add(ruleToBeExecuted);
									}
									
								}
								
							}
							
						}
					}
					
					svt = new SvarogAutoApproveTask();					
					svt.setRuleDbo(ruleToBeExecuted);
					svt.setAdditionalParams(paramsToSend);
					
				}catch(SvException e){
					log4j.error(e);
					throw new StribogException("could not generate task by type: " + taskType.getObject_id().toString(), svr.getInstanceUser(), e);
				}
				break;				
				
			}
			
			// Same job-task parsing and rule lookup, building SvarogAutoRefusalApplication with
			// the rule and all parsed pairs.
			case "REFUSAL":{
				try {
					
					DbDataObject ruleToBeExecuted = null;
					String params = (String) jobTask.getVal("PARAMS");
					LinkedHashMap<Object,Object> paramsToSend = new LinkedHashMap<Object,Object>();
					List<String> paramsList = Arrays.asList(params.split("\\;"));
					
					for (int i = 0; i < paramsList.size(); i++) {
						String tempParam = paramsList.get(i);
						if (tempParam.contains("=")) {
							String[] splitedParam = tempParam.split("=", -1);
							String paramName = splitedParam[0];
							String paramValue = splitedParam[1];
							
							if(paramName != null && paramValue != null) {
								paramsToSend.put(paramName, paramValue);
								
								if (paramName.equals("params.task.transition_rule_code")) {
									
									for (DbDataObject currRule : rules) {
										if(currRule.getVal("RULE_NAME").equals(paramValue)) {
											ruleToBeExecuted = currRule;
										}
									}
									
									
									if(ruleToBeExecuted == null) {
										DbSearchExpression searchExpr = new DbSearchExpression();
										DbSearchCriterion searchMe = new DbSearchCriterion("RULE_NAME", DbCompareOperand.EQUAL, paramValue);
										searchExpr.addDbSearchItem(searchMe);
										DbDataArray dbaRule = svr.getObjects(searchExpr,Long.valueOf(67), null, 0, 0);
										ruleToBeExecuted = dbaRule.getItems().get(0);
										rules.add(ruleToBeExecuted);
									}
									
								}
								
							}
							
						}
					}
					
					svt = new SvarogAutoRefusalApplication();					
					svt.setRuleDbo(ruleToBeExecuted);
					svt.setAdditionalParams(paramsToSend);
					
				}catch(SvException e){
					log4j.error(e);
					throw new StribogException("could not generate task by type: " + taskType.getObject_id().toString(), svr.getInstanceUser(), e);
				}
				break;				
				
			}
			
			// Same job-task parsing and rule lookup, building SvarogSelectRefusalApplication with
			// the rule and all parsed pairs.
			case "SELECTION_REFUSAL":{
				try {
					
					DbDataObject ruleToBeExecuted = null;
					String params = (String) jobTask.getVal("PARAMS");
					LinkedHashMap<Object,Object> paramsToSend = new LinkedHashMap<Object,Object>();
					List<String> paramsList = Arrays.asList(params.split("\\;"));
					
					for (int i = 0; i < paramsList.size(); i++) {
						String tempParam = paramsList.get(i);
						if (tempParam.contains("=")) {
							String[] splitedParam = tempParam.split("=", -1);
							String paramName = splitedParam[0];
							String paramValue = splitedParam[1];
							
							if(paramName != null && paramValue != null) {
								paramsToSend.put(paramName, paramValue);
								
								if (paramName.equals("params.task.transition_rule_code")) {
									
									for (DbDataObject currRule : rules) {
										if(currRule.getVal("RULE_NAME").equals(paramValue)) {
											ruleToBeExecuted = currRule;
										}
									}
									
									
									if(ruleToBeExecuted == null) {
										DbSearchExpression searchExpr = new DbSearchExpression();
										DbSearchCriterion searchMe = new DbSearchCriterion("RULE_NAME", DbCompareOperand.EQUAL, paramValue);
										searchExpr.addDbSearchItem(searchMe);
										DbDataArray dbaRule = svr.getObjects(searchExpr,Long.valueOf(67), null, 0, 0);
										ruleToBeExecuted = dbaRule.getItems().get(0);
										rules.add(ruleToBeExecuted);
									}
									
								}
								
							}
							
						}
					}
					
					svt = new SvarogSelectRefusalApplication();					
					svt.setRuleDbo(ruleToBeExecuted);
					svt.setAdditionalParams(paramsToSend);
					
				}catch(SvException e){
					log4j.error(e);
					throw new StribogException("could not generate task by type: " + taskType.getObject_id().toString(), svr.getInstanceUser(), e);
				}
				break;				
				
			}

			// Any unlisted type gets a generic SvarogTask, with no rule and no parameters.
			default:
				svt = new SvarogTask();
				break;
		}
		
		// Every branch assigns svt, so the value passed in is never returned.
		return svt;
		
	}

	
}
