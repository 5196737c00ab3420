package org.nornevio.service.lifecycle;

import java.util.EmptyStackException;
import java.util.NoSuchElementException;
import java.util.Stack;

import org.nornevio.core.service.meta.ServiceMeta;
import org.nornevio.core.service.meta.ServiceOpMeta;
import org.nornevio.service.exception.InvocationException;

/*
 * represents a stack of call objects
 */
public class CallStack extends Stack<Call> {

	private Exception exception ;
	
	/**
	 * Pushes a call whose parent is the call on top, or no parent when the stack is empty, so the
	 * first call has none.
	 */
	public void addOperation(final ServiceOpMeta operation) 
	{
		Call current = null ; 
	  // check Initial stack
		if(! isEmpty()){
			current = getCurrentCall(); 
		}
		
		Call newCall = new Call(operation , current); // current is parent to this call object operation
		push(newCall);		
	} 
	

	/**
	 * The call of origin is the bottom element, the first call pushed.
	 */
	public ServiceMeta getServiceOfOrigin() { 
		return getCallOfOrigin().getOperation().serviceMeta();
	}
    // fetches service name of the original call
	
	public String getServiceOfOriginName() { 
		return getCallOfOrigin().getOperation().serviceName();
	}
   /*
    * gets called ServiceMeta object 
    */
	public ServiceMeta getCurrentService() {  
		return getCurrentOperation().serviceMeta(); 
	}
    /*
     * gets called service name
     */
	public String getCurrentServiceName() { 
		return getCurrentOperation().serviceName(); 
	}
    
	/**
	 * Popping an empty stack surfaces as an invocation exception instead of an empty stack
	 * exception.
	 */
	public void callFinished() 
	{
		try {
		    pop();
		}
		catch (EmptyStackException ex) {
			throw new InvocationException(ex);
		}
	}
	
     // returns caller call object 
	protected Call getCaller() {
		// The current call is never null here, since an empty stack throws from getCurrentCall
		// instead.
		if(getCurrentCall() == null){
			throw new InvocationException("Caller not present in stack.");
		}
		return getCurrentCall().getParent();
	}
	
	/**
	 * Throws when the current call has no parent, that is when only the originating call is on the
	 * stack.
	 */
	public ServiceOpMeta getCallerOperation(){
		
		Call caller = getCaller();
		if(caller != null){
			return caller.getOperation();
		}
		throw new InvocationException("Caller not present in stack.");
	}
	
	// getting original call object
	protected Call getCallOfOrigin() {
		Call call = null ;
		try {
			 call = firstElement();  
		}
		catch (NoSuchElementException ex) {
			throw new InvocationException(ex);
		}
		return call; 
	}

    // returns current call object in stack 
	public Call getCurrentCall() {
		if(!isEmpty()){
			return peek() ; 
		}
		throw new InvocationException("Cannot fetch current call, stack is empty.");
	}
	// return operation object of current call 
	public ServiceOpMeta getCurrentOperation(){
		
		return getCurrentCall().getOperation();
	}
	// return operation object of original call 
	public ServiceOpMeta getOperationOfOrigin(){
		
		return getCallOfOrigin().getOperation();
	}
	
	/**
	 * Stores the failure cause; a later call replaces the earlier one.
	 */
	public void failedWithException(Exception e){
		
		exception = e;
	}
	
	public Exception getFailureCause(){
		
		return exception;
	}
	
}
