package app.keys;

import javacard.framework.TransactionException;

public class ThreadLocalSessionState implements SessionStateProvider {

  private ThreadLocal<StateStore> contextHolder = new ThreadLocal<StateStore>() {
    @Override
    public StateStore initialValue() {
      return new StateStore();
    }
  };
  private ThreadLocal<CryptoHolder> sessionHolder = new ThreadLocal<CryptoHolder>() {
    @Override
    public CryptoHolder initialValue() {
      return new CryptoHolder();
    }
  };
  private ThreadLocal<Byte> transactionState = new ThreadLocal<Byte>() {
    @Override
    public Byte initialValue() {
      return (byte) 0x00;
    }
  };
  private ThreadLocal<Byte> lockState = new ThreadLocal<Byte>() {
    @Override
    public Byte initialValue() {
      return (byte) 0x00;
    }
  };

  @Override
  public CryptoHolder getSession() {
    return this.sessionHolder.get();
  }

  @Override
  public StateStore getContext() {
    return this.contextHolder.get();
  }

  @Override
  public void beginTransaction() {
    if (this.transactionState.get().byteValue() != 0) {
      TransactionException.throwIt((short) 1);
    }

    this.transactionState.set((byte) 1);
  }

  @Override
  public void endTransaction() {
    if (this.transactionState.get().byteValue() == 0) {
      TransactionException.throwIt((short) 2);
    }

    this.transactionState.set((byte) 0);
  }

  @Override
  public void abortTransaction() {
    this.transactionState.set((byte) 0);
  }

  @Override
  public byte getTransactionState() {
    return this.transactionState.get();
  }

  @Override
  public void resetSession() {
    this.sessionHolder.get().clear();
    this.sessionHolder.remove();
  }

  @Override
  public void setLockState(byte state) {
    this.lockState.set(state);
  }

  @Override
  public byte getLockState() {
    return this.lockState.get();
  }
}
